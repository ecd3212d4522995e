// Stand-in for Minecraft's ItemStack (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

}
