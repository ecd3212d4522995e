/*
 * Slotless container menu for a multimedia block that carries the block position, an initial
 * playback state and a list of candidate soundbox positions to the screen. The client builds it
 * from the opening buffer, which must hold the position, then the state in PlaybackConfigPayload's
 * format, then a count-prefixed position list in writeBlockPosList's format, in that order. On the
 * server it stays open only while the block is still one of the two multimedia block variants.
 */
package com.torvania.multimedia.world;

import com.torvania.multimedia.network.PlaybackConfigPayload;
import com.torvania.multimedia.registry.ModBlocks;
import com.torvania.multimedia.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

public class MultimediaMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final PlaybackState initialState;
    private final List<BlockPos> soundboxCandidates;

    public MultimediaMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the buffer reads happen in exactly the order
        // the fields were written.
        this(containerId, inventory, buffer.readBlockPos(), PlaybackConfigPayload.readState(buffer), readBlockPosList(buffer));
    }

    public MultimediaMenu(int containerId, Inventory inventory, BlockPos blockPos, PlaybackState initialState) {
        this(containerId, inventory, blockPos, initialState, List.of());
    }

    public MultimediaMenu(int containerId, Inventory inventory, BlockPos blockPos, PlaybackState initialState, List<BlockPos> soundboxCandidates) {
        super(ModMenus.MULTIMEDIA.get(), containerId);
        this.blockPos = blockPos;
        this.initialState = initialState;
        // Stored as an immutable copy, so later changes to the caller's list don't reach the menu.
        this.soundboxCandidates = List.copyOf(soundboxCandidates);
        // The client has no authoritative level, so it gets the NULL access and leaves the real
        // validity check to the server.
        this.access = inventory.player.level().isClientSide ? ContainerLevelAccess.NULL : ContainerLevelAccess.create(inventory.player.level(), blockPos);
    }

    public BlockPos blockPos() {
        return this.blockPos;
    }

    public PlaybackState initialState() {
        return this.initialState;
    }

    public List<BlockPos> soundboxCandidates() {
        return this.soundboxCandidates;
    }

    public static void writeBlockPosList(RegistryFriendlyByteBuf buffer, List<BlockPos> positions) {
        buffer.writeVarInt(positions.size());
        for (BlockPos position : positions) {
            buffer.writeBlockPos(position);
        }
    }

    /**
     * Reads the count first, then that many positions; a count of 0 yields an empty list.
     */
    private static List<BlockPos> readBlockPosList(RegistryFriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        List<BlockPos> positions = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            positions.add(buffer.readBlockPos());
        }
        return List.copyOf(positions);
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, ModBlocks.MULTIMEDIA_BLOCK.get()) || stillValid(this.access, player, ModBlocks.CREATIVE_MULTIMEDIA_BLOCK.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
