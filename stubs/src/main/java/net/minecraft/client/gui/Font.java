// Stand-in for Minecraft's Font (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.gui;

// Every character is 6 pixels wide.
public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH)));
    }
}
