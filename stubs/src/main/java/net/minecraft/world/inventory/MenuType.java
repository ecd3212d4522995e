// Stand-in for Minecraft's MenuType (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public final class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    // The client's menu, built from the extra data the server wrote.
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        return this.factory.create(containerId, inventory, extraData);
    }
}
