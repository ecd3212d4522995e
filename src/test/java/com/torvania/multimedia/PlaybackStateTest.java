/*
 * Unit-tests PlaybackState and VideoQuality without booting a game. The cases cover next and
 * previous track at both ends with and without loop, an empty playlist, shuffle never repeating
 * the current entry, relinking soundboxes while keeping their settings, and parsing and cycling
 * qualities.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.world.PlaybackState;
import com.torvania.multimedia.world.VideoQuality;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class PlaybackStateTest {
    private static final List<String> TRACKS = List.of("a", "b", "c");

    /**
     * The current URL is "x", which is in no playlist, so a result still holding "x" shows the
     * track was not changed; the clock starts at 900.
     */
    private static PlaybackState at(int index, boolean loop, boolean shuffle, List<String> playlist) {
        return new PlaybackState("x", playlist, index, true, 900L, loop, shuffle, 1.0F, BlockPos.ZERO, 1, 1);
    }

    private static void assertTrack(PlaybackState state, int index, String url, boolean playing) {
        assertEquals(index, state.playlistIndex());
        assertEquals(url, state.url());
        assertEquals(playing, state.playing());
    }

    @Test
    void nextAndPreviousTrackWithAndWithoutLoopAtBothEnds() {
        // A seeded Random makes the shuffle picks repeatable.
        Random random = new Random(1);
        assertTrack(at(0, false, false, TRACKS).nextTrack(random), 1, "b", true);
        // Moving to the next track resets the clock from 900 to 0.
        assertEquals(0L, at(0, false, false, TRACKS).nextTrack(random).timestampMillis());
        // At the last entry without loop, the index and URL stay and playback stops.
        assertTrack(at(2, false, false, TRACKS).nextTrack(random), 2, "x", false);
        assertTrack(at(2, true, false, TRACKS).nextTrack(random), 0, "a", true);
        assertTrack(at(2, false, false, TRACKS).previousTrack(), 1, "b", true);
        // At the first entry without loop, previous stays on index 0 but loads "a" and plays.
        assertTrack(at(0, false, false, TRACKS).previousTrack(), 0, "a", true);
        assertTrack(at(0, true, false, TRACKS).previousTrack(), 2, "c", true);

        PlaybackState empty = at(0, true, false, List.of());
        // An empty playlist stops on next with the clock at 0, yet previous keeps playing and
        // keeps "x".
        assertTrack(empty.nextTrack(random), 0, "x", false);
        assertEquals(0L, empty.nextTrack(random).timestampMillis());
        assertTrack(empty.previousTrack(), 0, "x", true);
    }

    @Test
    void shuffleNeverRepeatsTheCurrentTrack() {
        Random random = new Random(7);
        for (int i = 0; i < 50; i++) {
            // With two entries and the first current, shuffle must pick the other one in every one
            // of the 50 draws.
            assertTrack(at(0, false, true, List.of("a", "b")).nextTrack(random), 1, "b", true);
            assertTrue(at(2, false, true, TRACKS).nextTrack(random).playlistIndex() != 2);
        }
    }

    @Test
    void withSoundboxesKeepsTheSettingsOfLinkedOnes() {
        BlockPos kept = new BlockPos(1, 0, 0);
        BlockPos added = new BlockPos(2, 0, 0);
        PlaybackState state = new PlaybackState("", List.of(), 0, false, 0L, false, false, 1.0F, 0.0F, BlockPos.ZERO, 1, 1,
                List.of(new BlockPos(9, 0, 0), kept), List.of(0.7F, 0.3F), List.of(true, false));
        // The duplicate is dropped while first-seen order is kept, and the unlinked (9, 0, 0) goes
        // with its settings.
        PlaybackState relinked = state.withSoundboxes(List.of(added, kept, added));
        assertEquals(List.of(added, kept), relinked.soundboxes());
        // The new link gets volume 1.0 and enabled true, and kept keeps its 0.3 and false.
        assertEquals(List.of(1.0F, 0.3F), relinked.soundboxVolumes());
        assertEquals(List.of(true, false), relinked.soundboxEnabled());
    }

    @Test
    void videoQualityParsesSavedNamesAndCyclesBackToAuto() {
        assertEquals(VideoQuality.P720, VideoQuality.parse("P720"));
        // Parsing trims and ignores case, and a blank or unknown name falls back to AUTO.
        assertEquals(VideoQuality.P360, VideoQuality.parse(" p360 "));
        assertEquals(VideoQuality.AUTO, VideoQuality.parse(" "));
        assertEquals(VideoQuality.AUTO, VideoQuality.parse("8K"));
        // The cycle runs from AUTO to P144 and wraps from P1080 back to AUTO.
        assertEquals(VideoQuality.P144, VideoQuality.AUTO.next());
        assertEquals(VideoQuality.AUTO, VideoQuality.P1080.next());
    }
}
