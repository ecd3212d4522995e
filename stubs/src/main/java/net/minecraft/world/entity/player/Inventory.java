// Stand-in for Minecraft's Inventory (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.entity.player;

public final class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }
}
