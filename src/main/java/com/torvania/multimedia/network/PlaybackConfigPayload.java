/*
 * Network message carrying a block position plus a full PlaybackState, with the state's wire
 * layout defined by readState and writeState. These two helpers are public and static so other
 * payloads can reuse the same layout. Every field is written in a fixed order and read back in
 * that same order, so any field added, removed or reordered must be changed in both methods
 * together.
 */
package com.torvania.multimedia.network;

import com.torvania.multimedia.world.PlaybackState;
import com.torvania.multimedia.world.VideoQuality;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlaybackConfigPayload(BlockPos pos, PlaybackState state) implements CustomPacketPayload {
    public static final Type<PlaybackConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("torvania_multimedia", "playback_config"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlaybackConfigPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public PlaybackConfigPayload decode(RegistryFriendlyByteBuf buffer) {
            return new PlaybackConfigPayload(buffer.readBlockPos(), readState(buffer));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, PlaybackConfigPayload payload) {
            buffer.writeBlockPos(payload.pos());
            writeState(buffer, payload.state());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static PlaybackState readState(RegistryFriendlyByteBuf buffer) {
        // Strings here are capped at 4096 characters: readUtf rejects longer input and writeUtf
        // refuses to encode it.
        String url = buffer.readUtf(4096);
        // The playlist arrives as a count followed by that many strings, so a count of 0 gives an
        // empty list.
        int size = buffer.readVarInt();
        List<String> playlist = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            playlist.add(buffer.readUtf(4096));
        }
        int index = buffer.readVarInt();
        boolean playing = buffer.readBoolean();
        long timestamp = buffer.readVarLong();
        boolean loop = buffer.readBoolean();
        boolean shuffle = buffer.readBoolean();
        float volume = buffer.readFloat();
        float brightness = buffer.readFloat();
        // Quality travels as its enum name, limited to 16 characters, and VideoQuality.parse turns
        // it back into a value.
        VideoQuality quality = VideoQuality.parse(buffer.readUtf(16));
        boolean audioOnly = buffer.readBoolean();
        boolean videoMuted = buffer.readBoolean();
        BlockPos master = buffer.readBlockPos();
        int width = buffer.readVarInt();
        int height = buffer.readVarInt();
        // Each soundbox is sent as a triple of position, volume and enabled flag, so the three
        // lists built here always have equal length. For a count of 2, the stream holds pos,
        // float, boolean, pos, float, boolean.
        int soundboxCount = buffer.readVarInt();
        List<BlockPos> soundboxes = new ArrayList<>();
        List<Float> soundboxVolumes = new ArrayList<>();
        List<Boolean> soundboxEnabled = new ArrayList<>();
        for (int i = 0; i < soundboxCount; i++) {
            soundboxes.add(buffer.readBlockPos());
            soundboxVolumes.add(buffer.readFloat());
            soundboxEnabled.add(buffer.readBoolean());
        }
        return new PlaybackState(url, playlist, index, playing, timestamp, loop, shuffle, volume, brightness, quality, audioOnly, videoMuted, master, width, height, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    public static void writeState(RegistryFriendlyByteBuf buffer, PlaybackState state) {
        buffer.writeUtf(state.url(), 4096);
        buffer.writeVarInt(state.playlist().size());
        for (String entry : state.playlist()) {
            buffer.writeUtf(entry, 4096);
        }
        buffer.writeVarInt(state.playlistIndex());
        buffer.writeBoolean(state.playing());
        buffer.writeVarLong(state.timestampMillis());
        buffer.writeBoolean(state.loop());
        buffer.writeBoolean(state.shuffle());
        buffer.writeFloat(state.volume());
        buffer.writeFloat(state.brightness());
        // Quality is written by name, so decoding depends on the constant names rather than on
        // their declaration order.
        buffer.writeUtf(state.quality().name(), 16);
        buffer.writeBoolean(state.audioOnly());
        buffer.writeBoolean(state.videoMuted());
        buffer.writeBlockPos(state.masterPos());
        buffer.writeVarInt(state.displayWidth());
        buffer.writeVarInt(state.displayHeight());
        // Only the size of the soundbox list is written as the count. The loop reads
        // soundboxVolumes and soundboxEnabled at the same index, so both lists must hold at least
        // that many entries or get() throws.
        buffer.writeVarInt(state.soundboxes().size());
        for (int i = 0; i < state.soundboxes().size(); i++) {
            BlockPos soundbox = state.soundboxes().get(i);
            buffer.writeBlockPos(soundbox);
            buffer.writeFloat(state.soundboxVolumes().get(i));
            buffer.writeBoolean(state.soundboxEnabled().get(i));
        }
    }
}
