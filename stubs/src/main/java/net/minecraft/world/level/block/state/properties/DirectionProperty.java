// Stand-in for Minecraft's DirectionProperty (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class, values);
    }
}
