// Stand-in for Minecraft's GuiGraphics (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

// Draws no pixels: keeps the text it is asked to draw, so a run can read what a screen shows.
public class GuiGraphics {
    private final List<String> text = new ArrayList<>();

    public List<String> drawnText() {
        return this.text;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        this.text.add(text);
        return font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return this.drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return this.drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return this.drawString(font, text.getString(), x, y, color, true);
    }
}
