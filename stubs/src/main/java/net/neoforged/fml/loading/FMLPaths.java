// Stand-in for NeoForge's FMLPaths (21.1), written from the mod's calls; not NeoForge's code.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    // The run folder; the launcher sets it.
    public static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return gameDir.resolve(this.relative).toAbsolutePath();
    }
}
