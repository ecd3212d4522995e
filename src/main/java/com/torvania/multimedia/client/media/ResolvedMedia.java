/*
 * Holds resolved video and audio URLs, trimmed with null turned into empty, plus a live-stream
 * flag.
 */
package com.torvania.multimedia.client.media;

public record ResolvedMedia(String videoUrl, String audioUrl, boolean liveStream) {
    public ResolvedMedia(String videoUrl, String audioUrl) {
        this(videoUrl, audioUrl, false);
    }

    public ResolvedMedia {
        videoUrl = videoUrl == null ? "" : videoUrl.trim();
        audioUrl = audioUrl == null ? "" : audioUrl.trim();
    }

    public boolean hasSeparateAudio() {
        return !audioUrl.isBlank() && !audioUrl.equals(videoUrl);
    }
}
