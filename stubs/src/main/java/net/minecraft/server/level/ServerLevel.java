// Stand-in for Minecraft's ServerLevel (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();
    private Level clientLevel;

    public ServerLevel() {
        super(false);
    }

    @Override
    public List<ServerPlayer> players() {
        return this.players;
    }

    // Block changes reach the client's own level, as the game's block updates do.
    public void setClientLevel(Level clientLevel) {
        this.clientLevel = clientLevel;
    }

    @Override
    protected void blockChanged(BlockPos pos, BlockState state) {
        if (this.clientLevel != null) {
            this.clientLevel.setBlock(pos, state, 3);
        }
    }

    // One game tick: the clock, then every block entity's ticker once.
    public void tick() {
        this.gameTime++;
        for (BlockEntity blockEntity : this.blockEntities()) {
            if (!blockEntity.isRemoved() && this.getBlockEntity(blockEntity.getBlockPos()) == blockEntity) {
                tickBlockEntity(blockEntity);
            }
        }
        for (ServerPlayer player : List.copyOf(this.players)) {
            player.tick();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            // Asks the block for its ticker on every tick, unlike the game, which asks once when
            // the block entity is added or its state changes and then reuses it.
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }
}
