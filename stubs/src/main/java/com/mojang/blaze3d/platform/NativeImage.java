// Stand-in for Blaze3D's NativeImage (Minecraft 1.21.1), written from the mod's calls; not Mojang's code.
package com.mojang.blaze3d.platform;

// Pixels in memory, one int each in the game's ABGR order.
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPixelRGBA(int x, int y) {
        return this.pixels[y * this.width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        this.pixels[y * this.width + x] = abgr;
    }

    public void fillRect(int x, int y, int width, int height, int abgr) {
        for (int row = y; row < y + height; row++) {
            for (int column = x; column < x + width; column++) {
                this.setPixelRGBA(column, row, abgr);
            }
        }
    }

    @Override
    public void close() {
    }
}
