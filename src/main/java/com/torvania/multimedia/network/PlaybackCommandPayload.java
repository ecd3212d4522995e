/*
 * Network message naming a block position and one PlaybackCommand, encoded as the position
 * followed by the command. writeEnum sends the constant's position in the enum declaration rather
 * than its name, so sender and receiver must share the same constant order.
 */
package com.torvania.multimedia.network;

import com.torvania.multimedia.world.PlaybackCommand;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlaybackCommandPayload(BlockPos pos, PlaybackCommand command) implements CustomPacketPayload {
    public static final Type<PlaybackCommandPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("torvania_multimedia", "playback_command"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlaybackCommandPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public PlaybackCommandPayload decode(RegistryFriendlyByteBuf buffer) {
            // Java evaluates arguments left to right, so the position is read before the command,
            // matching the order in which encode writes them.
            return new PlaybackCommandPayload(buffer.readBlockPos(), buffer.readEnum(PlaybackCommand.class));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, PlaybackCommandPayload payload) {
            buffer.writeBlockPos(payload.pos());
            buffer.writeEnum(payload.command());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
