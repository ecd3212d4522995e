/*
 * Block for a multi-block display screen. Each block has a horizontal FACING and a LIT flag and
 * owns a MultimediaBlockEntity. Clicking any block of a display finds the master entity and opens
 * the playback menu for it. The client is sent the master's position, its current playback
 * snapshot and its soundbox candidates. Breaking a block stops its entity's playback, then the
 * neighbours in the screen's plane re-form their displays.
 */
package com.torvania.multimedia.world;

import com.mojang.serialization.MapCodec;
import com.torvania.multimedia.network.PlaybackConfigPayload;
import com.torvania.multimedia.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class MultimediaBlock extends BaseEntityBlock {
    /**
     * simpleCodec uses the one-argument constructor, so a block built through CODEC is never
     * creative.
     */
    public static final MapCodec<MultimediaBlock> CODEC = simpleCodec(MultimediaBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    private final boolean creative;

    public MultimediaBlock(Properties properties) {
        this(properties, false);
    }

    public MultimediaBlock(Properties properties, boolean creative) {
        super(properties);
        this.creative = creative;
        // Default state: facing north, unlit.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
    }

    public boolean isCreative() {
        return this.creative;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The screen (drawn on the FACING side) turns towards the player placing the block
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock returns INVISIBLE by default, so MODEL is needed for the block model to
        // be drawn.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MultimediaBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no side check, so MultimediaBlockEntity.tick runs in both client and server
        // levels; other entity types get no ticker.
        return type == ModBlockEntities.MULTIMEDIA.get() ? (lvl, pos, blockState, blockEntity) -> MultimediaBlockEntity.tick(lvl, pos, blockState, (MultimediaBlockEntity) blockEntity) : null;
    }

    @Nullable
    @Override
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        MultimediaBlockEntity master = displayMaster(level, pos);
        if (master != null) {
            // masterPos is captured now, while snapshot and candidates are read when the menu is
            // actually created.
            BlockPos masterPos = master.getBlockPos();
            return new SimpleMenuProvider((containerId, inventory, player) -> new MultimediaMenu(
                    containerId,
                    inventory,
                    masterPos,
                    master.snapshot(),
                    master.soundboxCandidates()
            ), Component.translatable("screen.torvania_multimedia.multimedia"));
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client returns SUCCESS without doing anything, and the server does the work. On the
        // server, a player that is not a ServerPlayer gets PASS.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        MultimediaBlockEntity master = displayMaster(level, pos);
        // state.getMenuProvider calls the getMenuProvider above, which looks up the master again.
        MenuProvider provider = state.getMenuProvider(level, pos);
        if (master != null && provider != null) {
            // Payloads from the screen go to the menu's position, and only the master accepts them
            serverPlayer.openMenu(provider, buffer -> {
                // Written in this order: position, playback state, soundbox list. The client-side
                // menu must read them back in the same order.
                buffer.writeBlockPos(master.getBlockPos());
                PlaybackConfigPayload.writeState(buffer, master.snapshot());
                MultimediaMenu.writeBlockPosList(buffer, master.soundboxCandidates());
            });
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // On the client, or when the state changes within the same block (for example LIT
        // toggling), the entity and layout are kept and only the default removal runs.
        if (level.isClientSide || state.is(newState.getBlock())) {
            super.onRemove(state, level, pos, newState, movedByPiston);
            return;
        }
        if (level.getBlockEntity(pos) instanceof MultimediaBlockEntity display) {
            // Playback is stopped before super.onRemove, which removes the block entity.
            display.stopDisplayForRemoval();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
        // Re-form the display from the blocks that were next to this one in the screen's plane
        Direction right = state.getValue(FACING).getCounterClockWise();
        for (Direction step : List.of(right, right.getOpposite(), Direction.UP, Direction.DOWN)) {
            MultimediaBlockEntity.rebuildLayoutAround(level, pos.relative(step));
        }
    }

    @Nullable
    private static MultimediaBlockEntity displayMaster(Level level, BlockPos pos) {
        // Falls back to the clicked entity when its master position holds no display entity, so an
        // unlinked block still opens a menu.
        if (!(level.getBlockEntity(pos) instanceof MultimediaBlockEntity clicked)) {
            return null;
        }
        if (level.getBlockEntity(clicked.masterPos()) instanceof MultimediaBlockEntity master) {
            return master;
        }
        return clicked;
    }
}
