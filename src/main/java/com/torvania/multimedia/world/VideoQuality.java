/*
 * Video resolutions a display can request, each with a label and a decode frame size. next cycles
 * in declaration order and wraps from 1080p back to Auto. parse reads a constant name ignoring
 * case and gives AUTO for null, blank or unknown input.
 */
package com.torvania.multimedia.world;

import org.jetbrains.annotations.Nullable;

public enum VideoQuality {
    // AUTO lets the client pick; it decodes at the 480p frame size.
    AUTO("Auto", 854, 480),
    P144("144p", 256, 144),
    P240("240p", 426, 240),
    P360("360p", 640, 360),
    P480("480p", 854, 480),
    P720("720p", 1280, 720),
    P1080("1080p", 1920, 1080);

    private final String label;
    private final int width;
    private final int height;

    VideoQuality(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String label() {
        return this.label;
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }

    public VideoQuality next() {
        VideoQuality[] values = values();
        return values[(this.ordinal() + 1) % values.length];
    }

    public static VideoQuality parse(@Nullable String value) {
        if (value == null || value.isBlank()) {
            return AUTO;
        }
        // Matches the enum name, not the label, so "p720" parses but "720p" gives AUTO.
        String name = value.trim();
        for (VideoQuality quality : values()) {
            if (quality.name().equalsIgnoreCase(name)) {
                return quality;
            }
        }
        return AUTO;
    }
}
