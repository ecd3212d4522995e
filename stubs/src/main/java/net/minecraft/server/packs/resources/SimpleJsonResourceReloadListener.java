// Stand-in for Minecraft's SimpleJsonResourceReloadListener (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Reads every data/<namespace>/<directory>/**.json into ids <namespace>:<path without .json> and hands them to apply.
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager resourceManager, ProfilerFiller profiler);

    /**
     * Reads and applies in this one call on the caller's thread, unlike the game, which reads on a
     * background executor and applies later on the main thread.
     */
    @Override
    public void reload(ResourceManager resourceManager) {
        Map<ResourceLocation, JsonElement> resources = new LinkedHashMap<>();
        resourceManager.listResources(this.directory, ".json").forEach((fileId, file) -> {
            String path = fileId.getPath().substring(this.directory.length() + 1, fileId.getPath().length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(fileId.getNamespace(), path);
            try (Reader reader = Files.newBufferedReader(file)) {
                JsonElement element = this.gson.fromJson(reader, JsonElement.class);
                if (element != null) {
                    resources.put(id, element);
                }
            } catch (IOException | RuntimeException exception) {
                LOGGER.error("Couldn't parse data file {} from {}", id, fileId, exception);
            }
        });
        this.apply(resources, resourceManager, ProfilerFiller.EMPTY);
    }
}
