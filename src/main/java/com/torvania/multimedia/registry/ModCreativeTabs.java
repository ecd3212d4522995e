/*
 * Registers one creative tab listing the mod's four block items, placed after the vanilla
 * functional blocks tab and using the multimedia block item as its icon.
 */
package com.torvania.multimedia.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "torvania_multimedia");

    /**
     * The title is a translation key, so the language files must define it; the icon supplier
     * resolves the item lazily.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.torvania_multimedia"))
            .withTabsBefore(CreativeModeTabs.FUNCTIONAL_BLOCKS)
            .icon(() -> ModItems.MULTIMEDIA_BLOCK.get().getDefaultInstance())
            .displayItems((parameters, output) -> {
                // Items appear in the order accepted here: the two normal blocks first, then their
                // creative versions.
                output.accept(ModItems.MULTIMEDIA_BLOCK.get());
                output.accept(ModItems.SOUNDBOX.get());
                output.accept(ModItems.CREATIVE_MULTIMEDIA_BLOCK.get());
                output.accept(ModItems.CREATIVE_SOUNDBOX.get());
            })
            .build());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus eventBus) {
        TABS.register(eventBus);
    }
}
