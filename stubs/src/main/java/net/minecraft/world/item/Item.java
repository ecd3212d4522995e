// Stand-in for Minecraft's Item (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public static class Properties {
    }
}
