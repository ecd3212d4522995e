// Stand-in for Minecraft's InteractionResult (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
