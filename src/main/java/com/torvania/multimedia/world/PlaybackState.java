/*
 * Immutable playback settings for one multimedia display: current URL and playlist position,
 * clock, loop and shuffle, volume, brightness, quality and media mode, display layout, and
 * per-soundbox volume and enabled lists aligned by index with the soundbox positions. The many
 * constructors fill omitted fields with defaults and all end in the compact canonical constructor,
 * which cleans and clamps the fields, so instances keep those ranges. The with methods and the
 * track navigation methods return new instances instead of mutating; most route through the
 * private copy helper, which carries quality, audioOnly and videoMuted over unchanged.
 */
package com.torvania.multimedia.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;

public record PlaybackState(
        String url,
        List<String> playlist,
        int playlistIndex,
        boolean playing,
        long timestampMillis,
        boolean loop,
        boolean shuffle,
        float volume,
        float brightness,
        VideoQuality quality,
        boolean audioOnly,
        boolean videoMuted,
        BlockPos masterPos,
        int displayWidth,
        int displayHeight,
        List<BlockPos> soundboxes,
        List<Float> soundboxVolumes,
        List<Boolean> soundboxEnabled
) {
    /**
     * Defaults when nothing is configured: no media, stopped, full volume, brightness 0, AUTO
     * quality, a 1x1 display anchored at the origin, and no soundboxes.
     */
    public static final PlaybackState EMPTY = new PlaybackState("", List.of(), 0, false, 0L, false, false, 1.0F, BlockPos.ZERO, 1, 1, List.of());

    /**
     * Omits brightness and soundboxes: brightness becomes 0 and the call chains through the
     * soundbox overload with an empty list, so quality ends as AUTO and both media-mode flags
     * false.
     */
    public PlaybackState(
            String url,
            List<String> playlist,
            int playlistIndex,
            boolean playing,
            long timestampMillis,
            boolean loop,
            boolean shuffle,
            float volume,
            BlockPos masterPos,
            int displayWidth,
            int displayHeight
    ) {
        this(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, 0.0F, masterPos, displayWidth, displayHeight, List.of());
    }

    /**
     * Same chain as above, but with an explicit brightness.
     */
    public PlaybackState(
            String url,
            List<String> playlist,
            int playlistIndex,
            boolean playing,
            long timestampMillis,
            boolean loop,
            boolean shuffle,
            float volume,
            float brightness,
            BlockPos masterPos,
            int displayWidth,
            int displayHeight
    ) {
        this(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, List.of());
    }

    /**
     * Takes a quality but no media mode or soundboxes; both flags become false and the three
     * soundbox lists empty.
     */
    public PlaybackState(
            String url,
            List<String> playlist,
            int playlistIndex,
            boolean playing,
            long timestampMillis,
            boolean loop,
            boolean shuffle,
            float volume,
            float brightness,
            VideoQuality quality,
            BlockPos masterPos,
            int displayWidth,
            int displayHeight
    ) {
        this(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, quality, false, false, masterPos, displayWidth, displayHeight, List.of(), List.of(), List.of());
    }

    /**
     * All settings except soundboxes, which start empty.
     */
    public PlaybackState(
            String url,
            List<String> playlist,
            int playlistIndex,
            boolean playing,
            long timestampMillis,
            boolean loop,
            boolean shuffle,
            float volume,
            float brightness,
            VideoQuality quality,
            boolean audioOnly,
            boolean videoMuted,
            BlockPos masterPos,
            int displayWidth,
            int displayHeight
    ) {
        this(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, quality, audioOnly, videoMuted, masterPos, displayWidth, displayHeight, List.of(), List.of(), List.of());
    }

    /**
     * Explicit soundbox lists with both media-mode flags false.
     */
    public PlaybackState(
            String url,
            List<String> playlist,
            int playlistIndex,
            boolean playing,
            long timestampMillis,
            boolean loop,
            boolean shuffle,
            float volume,
            float brightness,
            VideoQuality quality,
            BlockPos masterPos,
            int displayWidth,
            int displayHeight,
            List<BlockPos> soundboxes,
            List<Float> soundboxVolumes,
            List<Boolean> soundboxEnabled
    ) {
        this(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, quality, false, false, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * Soundbox positions without their settings: brightness is 0, and each soundbox gets volume
     * 1.0 and enabled true from the default lists.
     */
    public PlaybackState(
            String url,
            List<String> playlist,
            int playlistIndex,
            boolean playing,
            long timestampMillis,
            boolean loop,
            boolean shuffle,
            float volume,
            BlockPos masterPos,
            int displayWidth,
            int displayHeight,
            List<BlockPos> soundboxes
    ) {
        this(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, 0.0F, masterPos, displayWidth, displayHeight, soundboxes, defaultVolumes(soundboxes), defaultEnabled(soundboxes));
    }

    /**
     * Quality is fixed to AUTO; the default lists are sized from the raw input, and the compact
     * constructor trims them if duplicate positions get dropped.
     */
    public PlaybackState(
            String url,
            List<String> playlist,
            int playlistIndex,
            boolean playing,
            long timestampMillis,
            boolean loop,
            boolean shuffle,
            float volume,
            float brightness,
            BlockPos masterPos,
            int displayWidth,
            int displayHeight,
            List<BlockPos> soundboxes
    ) {
        this(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, VideoQuality.AUTO, false, false, masterPos, displayWidth, displayHeight, soundboxes, defaultVolumes(soundboxes), defaultEnabled(soundboxes));
    }

    /**
     * Explicit soundbox settings with AUTO quality and both media-mode flags false.
     */
    public PlaybackState(
            String url,
            List<String> playlist,
            int playlistIndex,
            boolean playing,
            long timestampMillis,
            boolean loop,
            boolean shuffle,
            float volume,
            float brightness,
            BlockPos masterPos,
            int displayWidth,
            int displayHeight,
            List<BlockPos> soundboxes,
            List<Float> soundboxVolumes,
            List<Boolean> soundboxEnabled
    ) {
        this(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, VideoQuality.AUTO, false, false, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * Soundboxes are cleaned before their volume and enabled lists because those lists are cut or
     * padded to the cleaned count; likewise the playlist is cleaned before its index is clamped.
     * Example: playlist ["a", " ", null, " b "] with index 5 becomes ["a", "b"] with index 1.
     */
    public PlaybackState {
        url = url == null ? "" : url.trim();
        playlist = cleanPlaylist(playlist);
        soundboxes = cleanSoundboxes(soundboxes);
        soundboxVolumes = cleanVolumes(soundboxVolumes, soundboxes.size());
        soundboxEnabled = cleanEnabled(soundboxEnabled, soundboxes.size());
        playlistIndex = playlist.isEmpty() ? 0 : Math.max(0, Math.min(playlistIndex, playlist.size() - 1));
        // Negative clocks become 0; volume is held to 0..1 and brightness to -1..1, so a volume of
        // 1.4 is stored as 1.0.
        timestampMillis = Math.max(0L, timestampMillis);
        volume = Math.max(0.0F, Math.min(1.0F, volume));
        brightness = Math.max(-1.0F, Math.min(1.0F, brightness));
        // A null quality means AUTO, and a display is at least 1x1, so a size of 0 or below is
        // stored as 1.
        quality = quality == null ? VideoQuality.AUTO : quality;
        displayWidth = Math.max(1, displayWidth);
        displayHeight = Math.max(1, displayHeight);
    }

    /**
     * Updates the clock and play flag together without touching the current track; a negative
     * timestamp is still floored at 0.
     */
    public PlaybackState withClock(long timestampMillis, boolean playing) {
        return copy(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * Keeps the current index if it still fits, otherwise moves to the new last entry, and takes
     * the URL from that entry; the clock is not reset. Example: index 3 with a new two-entry list
     * gives index 1 and the second URL. An empty list keeps the old URL.
     */
    public PlaybackState withPlaylist(List<String> playlist) {
        List<String> cleaned = cleanPlaylist(playlist);
        int nextIndex = cleaned.isEmpty() ? 0 : Math.min(playlistIndex, cleaned.size() - 1);
        String nextUrl = cleaned.isEmpty() ? url : cleaned.get(nextIndex);
        return copy(nextUrl, cleaned, nextIndex, playing, timestampMillis, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    public PlaybackState withPlayback(boolean playing) {
        return copy(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * Brightness and soundbox settings stay as they are; the new volume is clamped to 0..1 by the
     * compact constructor.
     */
    public PlaybackState withOptions(boolean loop, boolean shuffle, float volume) {
        return copy(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    public PlaybackState withVideoAdjustments(float brightness) {
        return copy(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * Built directly rather than through copy, because copy has no quality parameter and would
     * carry the old value over.
     */
    public PlaybackState withQuality(VideoQuality quality) {
        return new PlaybackState(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, quality, audioOnly, videoMuted, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * Built directly for the same reason as withQuality: copy would keep the old media-mode flags.
     */
    public PlaybackState withMediaMode(boolean audioOnly, boolean videoMuted) {
        return new PlaybackState(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, quality, audioOnly, videoMuted, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * Only the anchor and size change; playback and soundbox settings are kept.
     */
    public PlaybackState withLayout(BlockPos masterPos, int displayWidth, int displayHeight) {
        return copy(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    public PlaybackState withSoundboxes(List<BlockPos> soundboxes) {
        List<BlockPos> cleaned = cleanSoundboxes(soundboxes);
        List<Float> volumes = new ArrayList<>();
        List<Boolean> enabled = new ArrayList<>();
        // Keep the settings of soundboxes that were already linked; new ones start at full volume, enabled.
        for (BlockPos soundbox : cleaned) {
            // indexOf matches by BlockPos equality, so a soundbox keeps its settings even if the
            // new list reorders it; the result follows the new list's order.
            int index = this.soundboxes.indexOf(soundbox);
            volumes.add(index >= 0 ? this.soundboxVolumes.get(index) : 1.0F);
            enabled.add(index < 0 || this.soundboxEnabled.get(index));
        }
        return copy(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, cleaned, volumes, enabled);
    }

    /**
     * The lists are passed as given and then aligned by the compact constructor: missing volumes
     * become 1.0, missing flags true, and extra entries are dropped.
     */
    public PlaybackState withSoundboxSettings(List<BlockPos> soundboxes, List<Float> soundboxVolumes, List<Boolean> soundboxEnabled) {
        return copy(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * Jumping to a track restarts its clock at 0 and sets the URL to that entry; out-of-range
     * indexes are clamped, e.g. -2 becomes 0 and 9 on a three-entry list becomes 2. With no
     * playlist, only the clock and play flag change.
     */
    public PlaybackState withTrackIndex(int index, boolean playing) {
        if (playlist.isEmpty()) {
            return copy(url, playlist, 0, playing, 0L, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
        }
        int clamped = Math.max(0, Math.min(index, playlist.size() - 1));
        return copy(playlist.get(clamped), playlist, clamped, playing, 0L, loop, shuffle, volume, brightness, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * An empty playlist stops at 0; shuffle draws a random different index; otherwise it steps
     * forward, wraps to the first entry when looping, or pauses at the end.
     */
    public PlaybackState nextTrack(Random random) {
        if (playlist.isEmpty()) {
            return withClock(0L, false);
        }
        // Shuffle needs at least two entries, or redrawing until the index differs could never
        // finish; with one entry it falls through to the sequential rules.
        if (shuffle && playlist.size() > 1) {
            int next = playlistIndex;
            // Each draw differs from the current index with chance (n-1)/n, so with three entries
            // about 1.5 draws are expected.
            while (next == playlistIndex) {
                next = random.nextInt(playlist.size());
            }
            return withTrackIndex(next, true);
        }
        if (playlistIndex + 1 < playlist.size()) {
            return withTrackIndex(playlistIndex + 1, true);
        }
        // At the last entry, e.g. index 2 of 3: looping restarts at index 0 and plays, otherwise
        // playback pauses without moving the clock.
        return loop ? withTrackIndex(0, true) : withClock(timestampMillis, false);
    }

    /**
     * Unlike nextTrack, this keeps the current play flag instead of forcing playback.
     */
    public PlaybackState previousTrack() {
        if (playlist.isEmpty()) {
            return withClock(0L, playing);
        }
        // From index 0, looping wraps to the last entry; without loop it stays at 0, which still
        // restarts the first track because withTrackIndex resets the clock.
        int previous = playlistIndex <= 0 ? (loop ? playlist.size() - 1 : 0) : playlistIndex - 1;
        return withTrackIndex(previous, playing);
    }

    /**
     * Drops null and blank entries, trims the rest and returns an immutable list; a null input
     * gives an empty list.
     */
    public static List<String> cleanPlaylist(List<String> rawPlaylist) {
        List<String> cleaned = new ArrayList<>();
        if (rawPlaylist != null) {
            for (String value : rawPlaylist) {
                if (value != null && !value.isBlank()) {
                    cleaned.add(value.trim());
                }
            }
        }
        return List.copyOf(cleaned);
    }

    /**
     * Keeps the first occurrence of each position in input order and drops nulls and duplicates;
     * immutable() keeps a mutable BlockPos from changing the stored value later. The contains
     * check makes this quadratic in the list length.
     */
    public static List<BlockPos> cleanSoundboxes(List<BlockPos> soundboxes) {
        List<BlockPos> cleaned = new ArrayList<>();
        if (soundboxes != null) {
            for (BlockPos pos : soundboxes) {
                if (pos != null && !cleaned.contains(pos)) {
                    cleaned.add(pos.immutable());
                }
            }
        }
        return List.copyOf(cleaned);
    }

    /**
     * A position that is not linked reads as full volume, the same default a newly linked soundbox
     * gets.
     */
    public float soundboxVolume(BlockPos pos) {
        int index = soundboxes.indexOf(pos);
        return index < 0 ? 1.0F : soundboxVolumes.get(index);
    }

    /**
     * A position that is not linked reads as enabled.
     */
    public boolean soundboxEnabled(BlockPos pos) {
        int index = soundboxes.indexOf(pos);
        return index < 0 || soundboxEnabled.get(index);
    }

    /**
     * Carries quality, audioOnly and videoMuted over from this instance, so callers supply only
     * the other fields; the result goes through the compact constructor again.
     */
    private PlaybackState copy(String url, List<String> playlist, int playlistIndex, boolean playing, long timestampMillis, boolean loop, boolean shuffle, float volume, float brightness, BlockPos masterPos, int displayWidth, int displayHeight, List<BlockPos> soundboxes, List<Float> soundboxVolumes, List<Boolean> soundboxEnabled) {
        return new PlaybackState(url, playlist, playlistIndex, playing, timestampMillis, loop, shuffle, volume, brightness, quality, audioOnly, videoMuted, masterPos, displayWidth, displayHeight, soundboxes, soundboxVolumes, soundboxEnabled);
    }

    /**
     * Returns a mutable list sized from the raw input, null entries included; the compact
     * constructor later fixes its length.
     */
    private static List<Float> defaultVolumes(List<BlockPos> soundboxes) {
        int size = soundboxes == null ? 0 : soundboxes.size();
        List<Float> volumes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            volumes.add(1.0F);
        }
        return volumes;
    }

    private static List<Boolean> defaultEnabled(List<BlockPos> soundboxes) {
        int size = soundboxes == null ? 0 : soundboxes.size();
        List<Boolean> enabled = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            enabled.add(Boolean.TRUE);
        }
        return enabled;
    }

    /**
     * Builds exactly size entries: missing or null values become 1.0 and the rest are clamped to
     * 0..1. Example: [-0.2, null] with size 3 gives [0.0, 1.0, 1.0].
     */
    private static List<Float> cleanVolumes(List<Float> volumes, int size) {
        List<Float> cleaned = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            float value = volumes != null && i < volumes.size() && volumes.get(i) != null ? volumes.get(i) : 1.0F;
            cleaned.add(Math.max(0.0F, Math.min(1.0F, value)));
        }
        return List.copyOf(cleaned);
    }

    /**
     * Same alignment for flags: missing or null entries default to true, so only an explicit false
     * disables a soundbox.
     */
    private static List<Boolean> cleanEnabled(List<Boolean> enabled, int size) {
        List<Boolean> cleaned = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            cleaned.add(enabled == null || i >= enabled.size() || enabled.get(i) == null || enabled.get(i));
        }
        return List.copyOf(cleaned);
    }
}
