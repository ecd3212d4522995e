// Stand-in for NeoForge's RegisterEvent (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.registries;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

// Posted once per registry; what is registered goes into that registry's entries.
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Map<ResourceLocation, Object> entries;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Map<ResourceLocation, Object> entries) {
        this.registryKey = registryKey;
        this.entries = entries;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return this.registryKey;
    }

    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id, Supplier<T> value) {
        if (this.registryKey.equals(registryKey)) {
            if (this.entries.containsKey(id)) {
                throw new IllegalStateException("Duplicate registration " + id);
            }
            this.entries.put(id, value.get());
        }
    }
}
