// Stand-in for Minecraft's StringTag (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = Objects.requireNonNull(value, "Null string not allowed"); }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    public String getAsString() { return value; }
    @Override public byte getId() { return 8; }
    @Override public String toString() { return '"' + value + '"'; }
}
