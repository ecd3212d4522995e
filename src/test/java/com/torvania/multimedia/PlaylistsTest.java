/*
 * Reloads a resource pack of playlist JSON files under data/tv/playlists and checks what
 * ServerPlaylistManager keeps. Only the two files that parse as objects with entries are kept,
 * keyed by namespace tv and their path under playlists, with sub folders included. The kept
 * playlist is expected in a normalized form: entries are trimmed, the blank one is dropped and a
 * volume of 2.5 reads back as 1.0.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.playlist.ServerPlaylist;
import com.torvania.multimedia.playlist.ServerPlaylistManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class PlaylistsTest {
    private static void write(Path pack, String name, String json) throws IOException {
        Path file = pack.resolve("data/tv/playlists/" + name + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void reloadLoadsTheGoodPlaylistsAndSkipsBrokenOnes(@TempDir Path pack) throws IOException {
        Game game = Host.fresh();
        write(pack, "good", "{\"name\": \"Good\", \"entries\": [\" https://a/1.mp4 \", \"\"], \"loop\": true, \"shuffle\": true, \"volume\": 2.5}");
        write(pack, "empty", "{\"name\": \"Empty\"}");
        write(pack, "array", "[1, 2]");
        write(pack, "broken", "{ not json");
        write(pack, "sub/x", "{\"entries\": [\"https://a/x.mp4\"]}");
        try {
            game.reloadResources(List.of(pack));
            ResourceLocation good = ResourceLocation.fromNamespaceAndPath("tv", "good");
            ResourceLocation nested = ResourceLocation.fromNamespaceAndPath("tv", "sub/x");
            assertEquals(List.of(good, nested), ServerPlaylistManager.ids());
            ServerPlaylist playlist = ServerPlaylistManager.get(good).orElseThrow();
            assertEquals("Good", playlist.name());
            assertEquals(List.of("https://a/1.mp4"), playlist.entries());
            assertTrue(playlist.loop());
            assertTrue(playlist.shuffle());
            assertEquals(1.0F, playlist.volume());
            // A playlist without a name gets its id, tv:sub/x, as its name.
            assertEquals("tv:sub/x", ServerPlaylistManager.get(nested).orElseThrow().name());
        } finally {
            // This runs in finally, so the reload with no packs happens even after a failed
            // assertion.
            game.reloadResources(List.of());
        }
    }
}
