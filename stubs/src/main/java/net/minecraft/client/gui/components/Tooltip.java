// Stand-in for Minecraft's Tooltip (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public Component message() {
        return this.message;
    }
}
