/*
 * Registers a block item for each of the four blocks, reusing the block ids and default item
 * properties, and attaches the register to the mod event bus through register.
 */
package com.torvania.multimedia.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("torvania_multimedia");

    /**
     * Each supplier reads its ModBlocks holder only when the item registry runs, so the blocks
     * must be registered before items.
     */
    public static final DeferredItem<BlockItem> MULTIMEDIA_BLOCK = ITEMS.register("multimedia_block", () -> new BlockItem(ModBlocks.MULTIMEDIA_BLOCK.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SOUNDBOX = ITEMS.register("soundbox", () -> new BlockItem(ModBlocks.SOUNDBOX.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> CREATIVE_MULTIMEDIA_BLOCK = ITEMS.register("creative_multimedia_block", () -> new BlockItem(ModBlocks.CREATIVE_MULTIMEDIA_BLOCK.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> CREATIVE_SOUNDBOX = ITEMS.register("creative_soundbox", () -> new BlockItem(ModBlocks.CREATIVE_SOUNDBOX.get(), new Item.Properties()));

    private ModItems() {
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
