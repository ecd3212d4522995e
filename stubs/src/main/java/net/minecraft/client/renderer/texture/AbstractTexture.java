// Stand-in for Minecraft's AbstractTexture (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
