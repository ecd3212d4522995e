/*
 * Block for a soundbox, in a regular or creative variant fixed at construction, backed by a
 * SoundboxBlockEntity. Right-clicking on the server opens a SoundboxMenu and sends the block
 * position along with the entity's enabled flag, volume and optional linked master position. The
 * ticker drives SoundboxBlockEntity.tick, and when the block is replaced by a different block, the
 * linked MultimediaBlockEntity drops this soundbox from its list.
 */
package com.torvania.multimedia.world;

import com.mojang.serialization.MapCodec;
import com.torvania.multimedia.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class SoundboxBlock extends BaseEntityBlock {
    public static final MapCodec<SoundboxBlock> CODEC = simpleCodec(SoundboxBlock::new);
    private final boolean creative;

    public SoundboxBlock(Properties properties) {
        this(properties, false);
    }

    public SoundboxBlock(Properties properties, boolean creative) {
        super(properties);
        this.creative = creative;
    }

    public boolean isCreative() {
        return this.creative;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Renders with its baked block model.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SoundboxBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns a ticker only for the soundbox entity type, which makes the cast safe; the same
        // ticker is returned on client and server.
        return type == ModBlockEntities.SOUNDBOX.get() ? (lvl, pos, blockState, blockEntity) -> SoundboxBlockEntity.tick(lvl, pos, blockState, (SoundboxBlockEntity) blockEntity) : null;
    }

    @Nullable
    @Override
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Without a soundbox entity there is no menu, and useWithoutItem then passes.
        if (level.getBlockEntity(pos) instanceof SoundboxBlockEntity soundbox) {
            return new SimpleMenuProvider((containerId, inventory, player) -> new SoundboxMenu(
                    containerId,
                    inventory,
                    pos,
                    soundbox.configuredEnabled(),
                    soundbox.volume(),
                    soundbox.linkedMasterPos()
            ), Component.translatable("screen.torvania_multimedia.soundbox"));
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client answers SUCCESS so the click counts locally; only a server player opens the
        // menu, and any other player on the server passes.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        MenuProvider provider = state.getMenuProvider(level, pos);
        if (provider != null) {
            // The extra data is the position, then the enabled flag, the volume, a presence flag,
            // and the master position only when one is linked; if the entity is gone, only the
            // position is written.
            serverPlayer.openMenu(provider, buffer -> {
                buffer.writeBlockPos(pos);
                if (level.getBlockEntity(pos) instanceof SoundboxBlockEntity soundbox) {
                    buffer.writeBoolean(soundbox.configuredEnabled());
                    buffer.writeFloat(soundbox.volume());
                    buffer.writeBoolean(soundbox.linkedMasterPos() != null);
                    if (soundbox.linkedMasterPos() != null) {
                        buffer.writeBlockPos(soundbox.linkedMasterPos());
                    }
                }
            });
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Unlinks only on the server, only when the block becomes a different block rather than
        // changing state, and only if the soundbox points at a master that is still a
        // MultimediaBlockEntity.
        if (!level.isClientSide && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof SoundboxBlockEntity soundbox
                && soundbox.linkedMasterPos() != null
                && level instanceof ServerLevel serverLevel
                && serverLevel.getBlockEntity(soundbox.linkedMasterPos()) instanceof MultimediaBlockEntity master) {
            master.removeSoundbox(pos);
        }
        // Runs after the unlink, because the base removal discards the block entity whose link is
        // read above.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
