// Stand-in for Minecraft's CompoundTag (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CompoundTag implements Tag {
    /** Numbers (ids 1 byte/boolean, 3 int, 4 long, 5 float). */
    private record NumberTag(byte id, Number value) implements Tag {
        @Override public byte getId() { return id; }
    }

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
    public void putInt(String key, int v) { put(key, new NumberTag((byte) 3, v)); }
    public void putLong(String key, long v) { put(key, new NumberTag((byte) 4, v)); }
    public void putBoolean(String key, boolean v) { put(key, new NumberTag((byte) 1, (byte) (v ? 1 : 0))); }
    public void putFloat(String key, float v) { put(key, new NumberTag((byte) 5, v)); }

    public boolean contains(String key) { return tags.containsKey(key); }

    private Number number(String key) { return tags.get(key) instanceof NumberTag n ? n.value() : 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }
    public float getFloat(String key) { return number(key).floatValue(); }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    @Override public byte getId() { return 10; }
    /**
     * This prints the map's own form, not the SNBT text that the game prints.
     */
    @Override public String toString() { return tags.toString(); }
}
