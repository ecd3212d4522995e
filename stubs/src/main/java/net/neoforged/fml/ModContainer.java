// Stand-in for NeoForge's ModContainer (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        this.configs.put(type, spec);
    }

    public Map<ModConfig.Type, ModConfigSpec> configs() {
        return this.configs;
    }
}
