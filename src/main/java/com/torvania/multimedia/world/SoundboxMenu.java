/*
 * A slotless container menu for a soundbox settings screen, carrying the block position, enabled
 * flag, volume and optional master link as fixed values. On the client these are read from the
 * buffer in this order: position, enabled, volume, a link-present flag, then the link position.
 * The sender must write them in that same order. On the server the access is bound to the block's
 * position, which is used for validity checks.
 */
package com.torvania.multimedia.world;

import com.torvania.multimedia.registry.ModBlocks;
import com.torvania.multimedia.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

public class SoundboxMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final boolean enabled;
    private final float volume;
    private final BlockPos linkedMasterPos;

    public SoundboxMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, inventory, buffer.readBlockPos(), buffer.readBoolean(), buffer.readFloat(),
                buffer.readBoolean() ? buffer.readBlockPos() : null);
    }

    public SoundboxMenu(int containerId, Inventory inventory, BlockPos blockPos, boolean enabled, float volume,
            BlockPos linkedMasterPos) {
        super(ModMenus.SOUNDBOX.get(), containerId);
        this.blockPos = blockPos;
        this.enabled = enabled;
        this.volume = volume;
        this.linkedMasterPos = linkedMasterPos;
        // The client side uses NULL access, which skips the level lookup, so its validity check
        // passes by default.
        this.access = inventory.player.level().isClientSide
                ? ContainerLevelAccess.NULL
                : ContainerLevelAccess.create(inventory.player.level(), blockPos);
    }

    public BlockPos blockPos() {
        return this.blockPos;
    }

    public boolean enabled() {
        return this.enabled;
    }

    public float volume() {
        return this.volume;
    }

    public BlockPos linkedMasterPos() {
        return this.linkedMasterPos;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open while the player is near a block that is either the normal or the
        // creative soundbox.
        return stillValid(this.access, player, ModBlocks.SOUNDBOX.get()) || stillValid(this.access, player, ModBlocks.CREATIVE_SOUNDBOX.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
