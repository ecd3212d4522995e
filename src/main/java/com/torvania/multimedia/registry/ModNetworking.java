/*
 * Wires the mod's network traffic: three client-to-server payloads that configure or command a
 * block, and one server-to-client payload that carries playback state. Each server handler queues
 * its work on the main thread, checks the sender is a server player, and acts only when
 * findUsableBlockEntity returns the expected block entity type. Server code pushes state out
 * through sendSync or sendSyncNear, and the client hands it to ClientPlaybackManager.
 */
package com.torvania.multimedia.registry;

import com.torvania.multimedia.client.media.ClientPlaybackManager;
import com.torvania.multimedia.config.ModConfigs;
import com.torvania.multimedia.network.PlaybackCommandPayload;
import com.torvania.multimedia.network.PlaybackConfigPayload;
import com.torvania.multimedia.network.PlaybackSyncPayload;
import com.torvania.multimedia.network.SoundboxConfigPayload;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.PlaybackState;
import com.torvania.multimedia.world.SoundboxBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    private ModNetworking() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same version string for these payloads to match up.
        PayloadRegistrar registrar = event.registrar("3");
        registrar.playToServer(PlaybackConfigPayload.TYPE, PlaybackConfigPayload.STREAM_CODEC, ModNetworking::handleConfig);
        registrar.playToServer(PlaybackCommandPayload.TYPE, PlaybackCommandPayload.STREAM_CODEC, ModNetworking::handleCommand);
        registrar.playToServer(SoundboxConfigPayload.TYPE, SoundboxConfigPayload.STREAM_CODEC, ModNetworking::handleSoundboxConfig);
        registrar.playToClient(PlaybackSyncPayload.TYPE, PlaybackSyncPayload.STREAM_CODEC, ModNetworking::handleClientSync);
    }

    private static void handleConfig(PlaybackConfigPayload payload, IPayloadContext context) {
        // Queued so block entity access happens on the main server thread rather than the network
        // thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // A null result from a rejected position, or any other block entity type, fails
                // the instanceof, so the payload is dropped without reply.
                if (findUsableBlockEntity(player, payload.pos()) instanceof MultimediaBlockEntity multimediaBlockEntity) {
                    multimediaBlockEntity.applyConfig(payload.state());
                }
            }
        });
    }

    private static void handleCommand(PlaybackCommandPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                if (findUsableBlockEntity(player, payload.pos()) instanceof MultimediaBlockEntity multimediaBlockEntity) {
                    multimediaBlockEntity.applyCommand(payload.command());
                }
            }
        });
    }

    private static void handleSoundboxConfig(SoundboxConfigPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Soundbox positions skip the master check, which applies only to multimedia block
                // entities.
                if (findUsableBlockEntity(player, payload.pos()) instanceof SoundboxBlockEntity soundboxBlockEntity) {
                    soundboxBlockEntity.applySettings(payload.enabled(), payload.volume());
                }
            }
        });
    }

    private static void handleClientSync(PlaybackSyncPayload payload, IPayloadContext context) {
        // No position or distance check here; whatever the server sent goes straight to the client
        // manager.
        context.enqueueWork(() -> ClientPlaybackManager.acceptSync(payload.pos(), payload.state()));
    }

    /**
     * Shorthand for sendSyncNear when the range centre and the reported position are the same
     * block.
     */
    public static void sendSync(ServerLevel level, BlockPos pos, PlaybackState state) {
        sendSyncNear(level, pos, pos, state);
    }

    /**
     * center picks which players receive the packet, payloadPos is the position carried inside it;
     * players within the configured radius of center's block middle get it, and the null excluded
     * player means nobody is skipped.
     */
    public static void sendSyncNear(ServerLevel level, BlockPos center, BlockPos payloadPos, PlaybackState state) {
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                center.getX() + 0.5D,
                center.getY() + 0.5D,
                center.getZ() + 0.5D,
                ModConfigs.SERVER.syncRadiusBlocks.get(),
                new PlaybackSyncPayload(payloadPos, state)
        );
    }

    /**
     * Distance is squared and measured to the block centre: a player 7 blocks out gives 49 and is
     * accepted, 9 blocks out gives 81 and is rejected.
     */
    private static BlockEntity findUsableBlockEntity(ServerPlayer player, BlockPos pos) {
        // Reject unloaded positions and players farther than 8 blocks away
        if (!player.level().isLoaded(pos) || player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 64.0D) {
            return null;
        }
        BlockEntity blockEntity = player.level().getBlockEntity(pos);
        // Non-master multimedia blocks are refused, so clients can only configure or command the
        // master; other block entity types pass through for the caller's own type check.
        if (blockEntity instanceof MultimediaBlockEntity multimediaBlockEntity && !multimediaBlockEntity.isMaster()) {
            return null;
        }
        return blockEntity;
    }
}
