// Stand-in for NeoForge's FMLEnvironment (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Always CLIENT unless changed; NeoForge sets the running side.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
