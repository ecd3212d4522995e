// Stand-in for NeoForge's RegisterMenuScreensEvent (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    private final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens;

    public RegisterMenuScreensEvent(Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens) {
        this.screens = screens;
    }

    public <M extends AbstractContainerMenu> void register(MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, ?> factory) {
        // A second screen for one menu type replaces the first; NeoForge throws.
        this.screens.put(menuType, factory);
    }
}
