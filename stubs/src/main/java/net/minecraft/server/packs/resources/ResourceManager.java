// Stand-in for Minecraft's ResourceManager (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

// The data of the packs in order: each root holds data/<namespace>/...; a later pack overrides an earlier one.
public final class ResourceManager {
    private final List<Path> roots;

    public ResourceManager(List<Path> roots) {
        this.roots = List.copyOf(roots);
    }

    // Every file under data/<namespace>/<folder>/ whose name ends with the suffix, by id <namespace>:<folder>/<path>.
    public Map<ResourceLocation, Path> listResources(String folder, String suffix) {
        // Minecraft's manager takes a filter on the id and gives Resource objects; this stub takes
        // a suffix and gives plain file paths.
        Map<ResourceLocation, Path> found = new LinkedHashMap<>();
        for (Path root : this.roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path base = namespace.resolve(folder);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String relative = namespace.relativize(file).toString().replace('\\', '/');
                            String name = namespace.getFileName().toString().replace("/", "");
                            ResourceLocation id = relative.endsWith(suffix) ? ResourceLocation.tryParse(name + ":" + relative) : null;
                            if (id != null) {
                                found.put(id, file);
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }
}
