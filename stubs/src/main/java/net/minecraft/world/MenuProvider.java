// Stand-in for Minecraft's MenuProvider (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
