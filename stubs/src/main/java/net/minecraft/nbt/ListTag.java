// Stand-in for Minecraft's ListTag (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** A list whose elements all share one tag id (0 while empty). */
public final class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType;

    public boolean add(Tag tag) {
        if (tag.getId() == 0) throw new UnsupportedOperationException("Cannot add an end tag");
        if (elementType == 0) elementType = tag.getId();
        else if (elementType != tag.getId())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType);
        return items.add(tag);
    }

    public int size() { return items.size(); }
    public boolean isEmpty() { return items.isEmpty(); }
    public int getElementType() { return elementType; }

    public String getString(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof StringTag s ? s.getAsString() : "";
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override public byte getId() { return 9; }
    /**
     * This prints the list's own form, not the SNBT text that the game prints.
     */
    @Override public String toString() { return items.toString(); }
}
