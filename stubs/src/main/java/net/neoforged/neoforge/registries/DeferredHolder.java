// Stand-in for NeoForge's DeferredHolder (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return this.id;
    }

    /**
     * Gives only what bind set, while NeoForge looks the value up in its registry.
     */
    @Override
    public T get() {
        if (this.value == null) {
            throw new NullPointerException("Trying to access unbound value: " + this.id);
        }
        return this.value;
    }

    @SuppressWarnings("unchecked")
    void bind(Object value) {
        this.value = (T) value;
    }
}
