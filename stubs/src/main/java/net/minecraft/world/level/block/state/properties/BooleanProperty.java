// Stand-in for Minecraft's BooleanProperty (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) {
        super(name, Boolean.class, List.of(false, true));
    }
}
