// Stand-in for Minecraft's Tag (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.nbt;

/** Ids: 1 byte, 3 int, 4 long, 5 float, 8 string, 9 list, 10 compound. */
public interface Tag {
    byte TAG_STRING = 8;
    byte TAG_COMPOUND = 10;

    byte getId();
}
