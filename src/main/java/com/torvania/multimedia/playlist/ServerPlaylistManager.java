/*
 * Loads playlist JSON files from the data pack "playlists" folder on each resource reload and
 * serves them from one static map keyed by file id. register adds a fresh listener to the reload
 * event, and the reload then calls apply, which parses each file through parse and swaps the
 * finished set into the shared map. get and ids read that map, so they keep seeing the previous
 * set until apply finishes.
 */
package com.torvania.multimedia.playlist;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvania.multimedia.TorvaniaMultimedia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

public final class ServerPlaylistManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    /**
     * Shared by every instance and read statically; iteration order follows the order apply
     * inserted entries.
     */
    private static final Map<ResourceLocation, ServerPlaylist> PLAYLISTS = new LinkedHashMap<>();

    public ServerPlaylistManager() {
        super(GSON, "playlists");
    }

    public static void register(AddReloadListenerEvent event) {
        event.addListener(new ServerPlaylistManager());
    }

    public static Optional<ServerPlaylist> get(ResourceLocation id) {
        return Optional.ofNullable(PLAYLISTS.get(id));
    }

    /**
     * Sorted by the id's full string form, e.g. "a:z" before "b:a", so callers get a stable order
     * whatever the map's insertion order was.
     */
    public static List<ResourceLocation> ids() {
        return PLAYLISTS.keySet().stream()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Parsing into a local map first means a bad file is only skipped and logged instead of
        // aborting the reload, and the shared map changes only once all files are done.
        Map<ResourceLocation, ServerPlaylist> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : resources.entrySet()) {
            try {
                loaded.put(entry.getKey(), parse(entry.getKey(), entry.getValue()));
            } catch (RuntimeException exception) {
                TorvaniaMultimedia.LOGGER.warn("Skipping multimedia playlist {}: {}", entry.getKey(), exception.getMessage());
            }
        }
        PLAYLISTS.clear();
        PLAYLISTS.putAll(loaded);
        TorvaniaMultimedia.LOGGER.info("Loaded {} Torvania Multimedia playlists", PLAYLISTS.size());
    }

    private static ServerPlaylist parse(ResourceLocation id, JsonElement element) {
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("playlist root must be an object");
        }
        JsonObject object = element.getAsJsonObject();
        String name = object.has("name") ? object.get("name").getAsString() : id.toString();
        boolean loop = object.has("loop") && object.get("loop").getAsBoolean();
        boolean shuffle = object.has("shuffle") && object.get("shuffle").getAsBoolean();
        float volume = object.has("volume") ? object.get("volume").getAsFloat() : 1.0F;
        List<String> entries = new ArrayList<>();
        // An absent "entries" key gives null and ends in the no-entries error below; a non-array
        // value makes this call throw, which apply catches.
        JsonArray array = object.getAsJsonArray("entries");
        if (array != null) {
            for (JsonElement value : array) {
                // Each value is trimmed and blank ones are dropped, so [" a ", ""] keeps just "a";
                // duplicate URLs are kept.
                String url = value.getAsString().trim();
                if (!url.isBlank()) {
                    entries.add(url);
                }
            }
        }
        if (entries.isEmpty()) {
            throw new IllegalArgumentException("playlist has no entries");
        }
        // Volume is clamped to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0, and the entry list
        // is stored as an unmodifiable copy.
        return new ServerPlaylist(id, name, List.copyOf(entries), loop, shuffle, Math.max(0.0F, Math.min(1.0F, volume)));
    }
}
