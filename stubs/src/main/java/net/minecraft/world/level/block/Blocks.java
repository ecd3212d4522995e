// Stand-in for Minecraft's Blocks (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * A plain Block here; Minecraft's AIR is an AirBlock.
     */
    public static final Block AIR = new Block(BlockBehaviour.Properties.of());

    private Blocks() {
    }
}
