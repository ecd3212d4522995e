// Stand-in for Minecraft's Level (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

// Keeps block states and block entities by position; nothing else of a world.
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        // Every level reports the overworld here.
        return OVERWORLD;
    }

    public abstract List<? extends Player> players();

    public long getGameTime() {
        return this.gameTime;
    }

    /**
     * Every position counts as loaded in this stub; the game answers false for chunks that are not
     * loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        this.blockEntities.forEach((pos, blockEntity) -> {
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) {
                inChunk.put(pos, blockEntity);
            }
        });
        return new LevelChunk(inChunk);
    }

    public BlockState getBlockState(BlockPos pos) {
        return this.states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos);
    }

    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(this.blockEntities.values());
    }

    // As in the game: the new state stands before the old one's onRemove; its block entity goes,
    // stays (same block), or is created; onRemove and onPlace run on the server only.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here: no neighbour updates or sends to clients follow, only the
        // blockChanged hook.
        pos = pos.immutable();
        BlockState old = this.getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.is(Blocks.AIR)) {
            this.states.remove(pos);
        } else {
            this.states.put(pos, state);
        }
        if (!this.isClientSide) {
            old.onRemove(this, pos, state, false);
        } else if (!old.is(state.getBlock())) {
            this.removeBlockEntity(pos);
        }
        BlockEntity blockEntity = this.blockEntities.get(pos);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock && this.getBlockState(pos) == state) {
            this.addBlockEntity(entityBlock.newBlockEntity(pos, state));
        }
        if (!this.isClientSide) {
            state.onPlace(this, pos, old, false);
        }
        this.blockChanged(pos, state);
        return true;
    }

    protected void blockChanged(BlockPos pos, BlockState state) {
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return this.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void addBlockEntity(BlockEntity blockEntity) {
        if (blockEntity != null) {
            blockEntity.setLevel(this);
            this.blockEntities.put(blockEntity.getBlockPos(), blockEntity);
            blockEntity.onLoad();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = this.blockEntities.remove(pos);
        if (blockEntity != null) {
            blockEntity.setRemoved();
        }
    }

    // A plain walk along the ray to the first block that is not air.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.01D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            if (!this.getBlockState(pos).is(Blocks.AIR)) {
                // Any non-air block counts as a hit, always on the UP face; the game tests block
                // shapes and reports the face struck.
                return new BlockHitResult(point, Direction.UP, pos, false);
            }
        }
        return BlockHitResult.miss(context.getTo(), Direction.UP, BlockPos.containing(context.getTo()));
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity blockEntity = this.getBlockEntity(pos);
        // Only a block entity can supply a capability here; NeoForge also asks providers
        // registered for the block itself.
        return blockEntity == null ? null : capability.getCapability(blockEntity, context);
    }
}
