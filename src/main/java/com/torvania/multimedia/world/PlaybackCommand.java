/*
 * Playback actions that can be requested: play/pause, stop, restart, track skips, and loop or
 * shuffle toggles.
 */
package com.torvania.multimedia.world;

public enum PlaybackCommand {
    PLAY_PAUSE,
    STOP,
    RESTART,
    NEXT,
    PREVIOUS,
    TOGGLE_LOOP,
    TOGGLE_SHUFFLE
}
