/*
 * Exposes each multimedia and soundbox block entity's own energy storage as the block energy
 * capability, the same one for every side since the side argument is ignored.
 */
package com.torvania.multimedia.registry;

import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class ModCapabilities {
    private ModCapabilities() {
    }

    /**
     * The .get() calls need the block entity types already registered, which holds once this
     * capability event fires.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.MULTIMEDIA.get(),
                (blockEntity, side) -> blockEntity.energyStorage()
        );
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.SOUNDBOX.get(),
                (blockEntity, side) -> blockEntity.energyStorage()
        );
    }
}
