// Stand-in for Minecraft's RenderShape (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
