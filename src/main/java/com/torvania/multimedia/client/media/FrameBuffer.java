/*
 * Holds one display's video texture. Decoder threads hand frames to offer, and only the latest is
 * kept, in an atomic slot. uploadPendingFrame repacks that frame into the image this object owns
 * and uploads it. A black request wins over any pending frame. The texture location comes from the
 * block position, and the texture starts as a 2×2 black image.
 */
package com.torvania.multimedia.client.media;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public final class FrameBuffer implements AutoCloseable {
    /**
     * Opaque black in the ABGR layout that setPixelRGBA takes here.
     */
    static final int BLACK_ABGR = 0xFF000000;

    private final ResourceLocation textureLocation;
    /**
     * A newer offer replaces a frame that was never uploaded, so frames are dropped rather than
     * queued.
     */
    private final AtomicReference<RawFrame> pendingFrame = new AtomicReference<>();
    private final AtomicBoolean blackResetRequested = new AtomicBoolean();

    private NativeImage pixels;
    private DynamicTexture texture;
    private int width = 2;
    private int height = 2;

    /**
     * Counts uploads since the last black reset; hasFrame is true once this is above zero.
     */
    private long uploadedFrameCount;

    public FrameBuffer(BlockPos pos) {
        // The path is unique per block position, so two buffers at the same position register
        // under the same location.
        this.textureLocation = ResourceLocation.fromNamespaceAndPath(
            "torvania_multimedia",
            "dynamic/display_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ()
        );
        this.pixels = new NativeImage(width, height, false);
        this.pixels.fillRect(0, 0, width, height, BLACK_ABGR);
        this.texture = new DynamicTexture(pixels);
        Minecraft.getInstance().getTextureManager().register(textureLocation, texture);
    }

    public void offer(RawFrame frame) {
        pendingFrame.set(frame);
    }

    public void requestBlack() {
        pendingFrame.set(null);
        blackResetRequested.set(true);
    }

    public void uploadPendingFrame() {
        // A black reset discards any pending frame and sets the frame count back to zero.
        if (blackResetRequested.getAndSet(false)) {
            pendingFrame.set(null);
            if (pixels != null) {
                pixels.fillRect(0, 0, width, height, BLACK_ABGR);
                texture.upload();
            }
            uploadedFrameCount = 0L;
            return;
        }

        RawFrame frame = pendingFrame.getAndSet(null);
        if (frame == null) {
            return;
        }

        // A change in size replaces the image and the texture, and registers the new texture under
        // the same location.
        if (frame.width() != width || frame.height() != height || pixels == null) {
            width = frame.width();
            height = frame.height();
            if (texture != null) {
                texture.close();
            }
            pixels = new NativeImage(width, height, false);
            texture = new DynamicTexture(pixels);
            Minecraft.getInstance().getTextureManager().register(textureLocation, texture);
        }

        // The frame must hold width × height × 4 bytes in R, G, B, A order.
        byte[] rgba = frame.rgba();
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = rgba[index++] & 0xFF;
                int g = rgba[index++] & 0xFF;
                int b = rgba[index++] & 0xFF;
                int a = rgba[index++] & 0xFF;
                // For example, r=0x10, g=0x20, b=0x30, a=0xFF packs to 0xFF302010.
                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                pixels.setPixelRGBA(x, y, abgr);
            }
        }
        texture.upload();
        uploadedFrameCount++;
    }

    public ResourceLocation texture() {
        return textureLocation;
    }

    public boolean hasFrame() {
        return uploadedFrameCount > 0;
    }

    public long uploadedFrameCount() {
        return uploadedFrameCount;
    }

    @Override
    public void close() {
        if (texture != null) {
            texture.close();
        }
    }

    public record RawFrame(byte[] rgba, int width, int height) {
    }
}
