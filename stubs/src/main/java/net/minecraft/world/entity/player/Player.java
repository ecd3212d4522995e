// Stand-in for Minecraft's Player (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    /**
     * Null means no menu is open; the game keeps the inventory menu here instead.
     */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public boolean isSpectator() {
        return false;
    }

    public void closeContainer() {
        this.containerMenu = null;
    }
}
