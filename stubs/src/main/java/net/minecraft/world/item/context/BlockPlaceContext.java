// Stand-in for Minecraft's BlockPlaceContext (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final BlockPos clickedPos;

    public BlockPlaceContext(Level level, Player player, BlockPos clickedPos) {
        this.level = level;
        this.player = player;
        this.clickedPos = clickedPos;
    }

    public Level getLevel() {
        return this.level;
    }

    public Player getPlayer() {
        return this.player;
    }

    public BlockPos getClickedPos() {
        return this.clickedPos;
    }

    public Direction getHorizontalDirection() {
        // A null player fails here; the game answers NORTH.
        return this.player.getDirection();
    }
}
