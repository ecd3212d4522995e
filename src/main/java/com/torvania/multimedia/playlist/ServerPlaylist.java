/*
 * Holds one data-driven playlist and turns it into a fresh playback state for a block position,
 * starting at the first entry.
 */
package com.torvania.multimedia.playlist;

import com.torvania.multimedia.world.PlaybackState;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record ServerPlaylist(ResourceLocation id, String name, List<String> entries, boolean loop, boolean shuffle, float volume) {
    public PlaybackState toPlaybackState(BlockPos masterPos) {
        // Empty entries give an empty URL instead of throwing.
        String url = entries.isEmpty() ? "" : entries.getFirst();
        return new PlaybackState(url, entries, 0, false, 0L, loop, shuffle, volume, masterPos, 1, 1);
    }
}
