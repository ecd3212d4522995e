/*
 * Network message that sets one soundbox's enabled flag and volume at a block position. It is
 * encoded as position, boolean, float, and decode reads the same three fields in that order, so
 * the record's component order and the stream order must stay aligned.
 */
package com.torvania.multimedia.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SoundboxConfigPayload(BlockPos pos, boolean enabled, float volume) implements CustomPacketPayload {
    public static final Type<SoundboxConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("torvania_multimedia", "soundbox_config"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SoundboxConfigPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SoundboxConfigPayload decode(RegistryFriendlyByteBuf buffer) {
            // Java evaluates arguments left to right, so the reads happen in the same order as the
            // record components and the writes in encode.
            return new SoundboxConfigPayload(buffer.readBlockPos(), buffer.readBoolean(), buffer.readFloat());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, SoundboxConfigPayload payload) {
            buffer.writeBlockPos(payload.pos());
            buffer.writeBoolean(payload.enabled());
            buffer.writeFloat(payload.volume());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
