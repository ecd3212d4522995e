// Stand-in for Minecraft's HolderLookup (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
