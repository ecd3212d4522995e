// Stand-in for Minecraft's DynamicTexture (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

// Keeps its pixels in memory; upload is a no-op, as there is no GPU.
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return this.pixels;
    }

    public void upload() {
    }

    @Override
    public void close() {
        if (this.pixels != null) {
            this.pixels.close();
            this.pixels = null;
        }
    }
}
