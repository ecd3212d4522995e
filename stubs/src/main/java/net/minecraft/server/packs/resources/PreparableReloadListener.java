// Stand-in for Minecraft's PreparableReloadListener (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
