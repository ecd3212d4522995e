/*
 * Six player states, from idle through resolving and buffering to playing, paused or error.
 */
package com.torvania.multimedia.client.media;

public enum PlaybackStatus { IDLE, RESOLVING, BUFFERING, PLAYING, PAUSED, ERROR }
