/*
 * Holds client-side wiring, invoked from the mod constructor on the physical client. On the mod
 * bus it binds the multimedia block entity type to its renderer and both menu types to their
 * screens. On the game bus it advances the playback manager each client tick.
 */
package com.torvania.multimedia.client;

import com.torvania.multimedia.client.gui.MultimediaScreen;
import com.torvania.multimedia.client.gui.SoundboxScreen;
import com.torvania.multimedia.client.media.ClientPlaybackManager;
import com.torvania.multimedia.client.render.MultimediaBlockRenderer;
import com.torvania.multimedia.registry.ModBlockEntities;
import com.torvania.multimedia.registry.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class TorvaniaMultimediaClient {
    /**
     * Static-only holder, so it is never instantiated.
     */
    private TorvaniaMultimediaClient() {}

    public static void init(IEventBus modEventBus) {
        // Must be called during mod construction, before these registration events are posted, or
        // the listeners would miss them.
        modEventBus.addListener(TorvaniaMultimediaClient::registerRenderers);
        modEventBus.addListener(TorvaniaMultimediaClient::registerScreens);
        NeoForge.EVENT_BUS.addListener(TorvaniaMultimediaClient::clientTick);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                ModBlockEntities.MULTIMEDIA.get(),
                MultimediaBlockRenderer::new
        );
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.MULTIMEDIA.get(), MultimediaScreen::new);
        event.register(ModMenus.SOUNDBOX.get(), SoundboxScreen::new);
    }

    /**
     * The Post phase fires at the end of each client tick, so playback advances exactly once per
     * tick.
     */
    private static void clientTick(ClientTickEvent.Post event) {
        ClientPlaybackManager.tick();
    }
}
