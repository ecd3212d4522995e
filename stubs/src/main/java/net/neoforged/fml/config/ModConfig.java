// Stand-in for NeoForge's ModConfig (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
