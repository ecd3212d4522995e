// Stand-in for Minecraft's BlockStateProperties (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING = new DirectionProperty("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    public static final BooleanProperty LIT = new BooleanProperty("lit");

    private BlockStateProperties() {
    }
}
