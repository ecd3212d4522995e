/*
 * Registers the menu types for the multimedia block and the soundbox, built through NeoForge's
 * extended factory so each client-side menu constructor also receives the extra data buffer sent
 * when the menu opens.
 */
package com.torvania.multimedia.registry;

import com.torvania.multimedia.world.MultimediaMenu;
import com.torvania.multimedia.world.SoundboxMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "torvania_multimedia");

    public static final DeferredHolder<MenuType<?>, MenuType<MultimediaMenu>> MULTIMEDIA = MENUS.register("multimedia_block", () -> IMenuTypeExtension.create(MultimediaMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SoundboxMenu>> SOUNDBOX = MENUS.register("soundbox", () -> IMenuTypeExtension.create(SoundboxMenu::new));

    private ModMenus() {
    }

    /**
     * Must be called with the mod event bus before registration, or the holders above never
     * resolve.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
