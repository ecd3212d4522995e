// Stand-in for Minecraft's Registry (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.core;

/** Marker only: here it just types ResourceKeys. */
public interface Registry<T> {
}
