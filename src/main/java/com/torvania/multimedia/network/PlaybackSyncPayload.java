/*
 * Carries a block position and a full PlaybackState in the same layout as PlaybackConfigPayload by
 * calling its readState and writeState. Only the TYPE id differs, which lets the receiver handle
 * this message separately from the config one. Any change to the shared state layout changes this
 * message's wire format too.
 */
package com.torvania.multimedia.network;

import com.torvania.multimedia.world.PlaybackState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlaybackSyncPayload(BlockPos pos, PlaybackState state) implements CustomPacketPayload {
    public static final Type<PlaybackSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("torvania_multimedia", "playback_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlaybackSyncPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public PlaybackSyncPayload decode(RegistryFriendlyByteBuf buffer) {
            return new PlaybackSyncPayload(buffer.readBlockPos(), PlaybackConfigPayload.readState(buffer));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, PlaybackSyncPayload payload) {
            buffer.writeBlockPos(payload.pos());
            PlaybackConfigPayload.writeState(buffer, payload.state());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
