// Stand-in for Minecraft's Property (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> possibleValues;

    protected Property(String name, Class<T> valueClass, List<T> possibleValues) {
        this.name = name;
        this.valueClass = valueClass;
        this.possibleValues = List.copyOf(possibleValues);
    }

    public String getName() {
        return this.name;
    }

    public Class<T> getValueClass() {
        return this.valueClass;
    }

    public List<T> getPossibleValues() {
        return this.possibleValues;
    }

    /**
     * Gives only the name here, while Minecraft's toString also lists the value class and the
     * possible values.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
