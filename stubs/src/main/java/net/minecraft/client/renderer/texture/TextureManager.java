// Stand-in for Minecraft's TextureManager (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        this.textures.put(location, texture);
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        return this.textures.get(location);
    }
}
