// Stand-in for NeoForge's AddReloadListenerEvent (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) {
        this.listeners.add(listener);
    }

    public List<PreparableReloadListener> getListeners() {
        return this.listeners;
    }
}
