/*
 * Boots the mod once without clearing the world and checks everything it registers. That covers
 * both config types, four blocks and four items, two block entity types and two menus, one
 * creative tab with its items in order, four network payloads, and the energy capability on both
 * block entity types. It also checks the rabaksmultimedia command, the playlist reload listener,
 * and on the client the display's block entity renderer and both menu screens.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.playlist.ServerPlaylistManager;
import com.torvania.multimedia.registry.ModBlockEntities;
import com.torvania.multimedia.registry.ModCreativeTabs;
import com.torvania.multimedia.registry.ModItems;
import com.torvania.multimedia.registry.ModMenus;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.Game;

class LoadTest {
    /**
     * Compares ids by path only, so the namespace is not checked here.
     */
    private static Set<String> ids(Game game, Object key) {
        return game.registries.get(key).keySet().stream().map(ResourceLocation::getPath).collect(java.util.stream.Collectors.toSet());
    }

    @Test
    void loadingTheModRegistersEverythingItUses() {
        Game game = Host.game();
        // Exactly a client and a server config; a common one would fail this.
        assertEquals(Set.of(ModConfig.Type.CLIENT, ModConfig.Type.SERVER), game.container.configs().keySet());
        assertEquals(Set.of("multimedia_block", "creative_multimedia_block", "soundbox", "creative_soundbox"), ids(game, Registries.BLOCK));
        assertEquals(Set.of("multimedia_block", "creative_multimedia_block", "soundbox", "creative_soundbox"), ids(game, Registries.ITEM));
        assertEquals(Set.of("multimedia_block", "soundbox"), ids(game, Registries.BLOCK_ENTITY_TYPE));
        assertEquals(Set.of("multimedia_block", "soundbox"), ids(game, Registries.MENU));
        assertEquals(Set.of("main"), ids(game, Registries.CREATIVE_MODE_TAB));
        // A list comparison, so the tab must show the four items in this order.
        assertEquals(List.of(ModItems.MULTIMEDIA_BLOCK.get(), ModItems.SOUNDBOX.get(), ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(),
                ModItems.CREATIVE_SOUNDBOX.get()), ModCreativeTabs.MAIN.get().getDisplayItems());

        // containsAll allows further payloads besides these four.
        assertTrue(PayloadRegistrar.REGISTERED.keySet().containsAll(List.of(
                ResourceLocation.fromNamespaceAndPath(TorvaniaMultimedia.MOD_ID, "playback_config"),
                ResourceLocation.fromNamespaceAndPath(TorvaniaMultimedia.MOD_ID, "playback_command"),
                ResourceLocation.fromNamespaceAndPath(TorvaniaMultimedia.MOD_ID, "soundbox_config"),
                ResourceLocation.fromNamespaceAndPath(TorvaniaMultimedia.MOD_ID, "playback_sync"))));
        assertTrue(Capabilities.EnergyStorage.BLOCK.isRegistered(ModBlockEntities.MULTIMEDIA.get()));
        assertTrue(Capabilities.EnergyStorage.BLOCK.isRegistered(ModBlockEntities.SOUNDBOX.get()));
        // getChild gives null when no literal of that name sits under the root.
        assertNotNull(game.server.getCommands().getDispatcher().getRoot().getChild("rabaksmultimedia"));
        // The playlist manager must be among the reload listeners, or data-pack playlists would
        // never load.
        assertTrue(game.reloadListeners.stream().anyMatch(ServerPlaylistManager.class::isInstance));

        assertNotNull(game.client.blockEntityRenderers.get(ModBlockEntities.MULTIMEDIA.get()));
        assertTrue(game.client.menuScreens.keySet().containsAll(List.of(ModMenus.MULTIMEDIA.get(), ModMenus.SOUNDBOX.get())));
    }
}
