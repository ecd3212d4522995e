package com.torvania.multimedia.client.media;

/** Decides whether a decoded video frame is shown, dropped or held back against the audio clock. */
public final class AudioVideoSynchronizer {
    /** A frame up to this far ahead of the audio is shown right away. */
    static final long EARLY_TOLERANCE_MILLIS = 15L;
    /** A frame further behind the audio than this (about two frames at the decoder's 20 fps) is dropped. */
    static final long LATE_DROP_MILLIS = 100L;

    private AudioVideoSynchronizer() {
    }

    public static Decision decide(long videoElapsedMillis, long audioElapsedMillis) {
        // Positive when the frame is ahead of the audio, negative when it is late.
        long leadMillis = videoElapsedMillis - audioElapsedMillis;
        if (leadMillis > EARLY_TOLERANCE_MILLIS) {
            return Decision.WAIT;
        }
        if (-leadMillis > LATE_DROP_MILLIS) {
            return Decision.DROP;
        }
        return Decision.SHOW;
    }

    public enum Decision {
        SHOW,
        DROP,
        WAIT
    }
}
