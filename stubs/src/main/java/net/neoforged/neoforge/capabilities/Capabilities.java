// Stand-in for NeoForge's Capabilities (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, Direction> BLOCK = BlockCapability.create(
                ResourceLocation.fromNamespaceAndPath("neoforge", "energy"), IEnergyStorage.class, Direction.class);

        private EnergyStorage() {
        }
    }
}
