// Stand-in for Minecraft's BlockHitResult (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        // The inside flag is dropped here; the game keeps it for isInside.
        this(location, direction, blockPos, inside, false);
    }

    private BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside, boolean miss) {
        super(location);
        this.direction = direction;
        this.blockPos = blockPos;
        this.miss = miss;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos blockPos) {
        return new BlockHitResult(location, direction, blockPos, false, true);
    }

    public BlockPos getBlockPos() {
        return this.blockPos;
    }

    @Override
    public Type getType() {
        return this.miss ? Type.MISS : Type.BLOCK;
    }
}
