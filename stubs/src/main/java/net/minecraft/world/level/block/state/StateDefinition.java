// Stand-in for Minecraft's StateDefinition (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final BlockState any;

    private StateDefinition(Block block, List<Property<?>> properties) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.getPossibleValues().getFirst());
        }
        // Only this one state is made; the others come from setValue.
        this.any = new BlockState(block, values);
    }

    @SuppressWarnings("unchecked")
    public S any() {
        return (S) this.any;
    }

    public static final class Builder<O, S> {
        private final Block owner;
        private final List<Property<?>> properties = new java.util.ArrayList<>();

        public Builder(Block owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... properties) {
            // Duplicate properties and properties without values are not checked here; the game's
            // builder rejects them.
            this.properties.addAll(List.of(properties));
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>(this.owner, this.properties);
        }
    }
}
