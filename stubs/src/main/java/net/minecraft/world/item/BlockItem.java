// Stand-in for Minecraft's BlockItem (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    // Placing the item: the block's state for this placement is set in the level.
    public boolean place(BlockPlaceContext context) {
        BlockState state = this.block.getStateForPlacement(context);
        return state != null && context.getLevel().setBlock(context.getClickedPos(), state, 11);
    }
}
