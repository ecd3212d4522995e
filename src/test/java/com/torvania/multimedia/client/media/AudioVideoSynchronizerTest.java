/*
 * Pins the bounds of AudioVideoSynchronizer.decide for a frame time against an audio time of 5,000
 * ms. A frame up to EARLY_TOLERANCE_MILLIS ahead is shown and a later one waits; a frame up to
 * LATE_DROP_MILLIS behind is shown and an older one is dropped.
 */
package com.torvania.multimedia.client.media;

import static com.torvania.multimedia.client.media.AudioVideoSynchronizer.EARLY_TOLERANCE_MILLIS;
import static com.torvania.multimedia.client.media.AudioVideoSynchronizer.LATE_DROP_MILLIS;
import static com.torvania.multimedia.client.media.AudioVideoSynchronizer.decide;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvania.multimedia.client.media.AudioVideoSynchronizer.Decision;

import org.junit.jupiter.api.Test;

class AudioVideoSynchronizerTest {
    @Test
    void aFrameIsShownNearTheAudioHeldWhenEarlyAndDroppedWhenLate() {
        long audio = 5_000L;
        assertEquals(Decision.SHOW, decide(audio, audio));
        assertEquals(Decision.SHOW, decide(audio + EARLY_TOLERANCE_MILLIS, audio));
        // One millisecond past either bound flips the decision, so both bounds are inclusive.
        assertEquals(Decision.WAIT, decide(audio + EARLY_TOLERANCE_MILLIS + 1, audio));
        assertEquals(Decision.SHOW, decide(audio - LATE_DROP_MILLIS, audio));
        assertEquals(Decision.DROP, decide(audio - LATE_DROP_MILLIS - 1, audio));
    }
}
