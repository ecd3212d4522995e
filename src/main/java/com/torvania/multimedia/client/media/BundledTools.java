package com.torvania.multimedia.client.media;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.neoforged.fml.loading.FMLPaths;

/** Extracts helper executables bundled in the mod's jar into the config directory. */
public final class BundledTools {
    private BundledTools() {
    }

    /**
     * Returns the config path of the bundled yt-dlp, copying it out of the jar the first time.
     * When the jar bundles none, the path is returned without creating anything.
     */
    public static synchronized Path extractBundledYtDlp() throws IOException {
        // A missing "os.name" property reads as "" and so picks the name without ".exe".
        String fileName = System.getProperty("os.name", "").startsWith("Windows") ? "yt-dlp.exe" : "yt-dlp";
        Path target = FMLPaths.CONFIGDIR.get().resolve("torvania_multimedia").resolve("tools").resolve(fileName);
        // A file already at the target is never copied over again, even if the jar holds a
        // different one.
        if (Files.isRegularFile(target)) {
            return target;
        }
        try (InputStream input = BundledTools.class.getResourceAsStream("/tools/" + fileName)) {
            if (input == null) {
                // With no bundled copy the returned path may not exist, so callers must check it
                // themselves.
                return target;
            }
            Files.createDirectories(target.getParent());
            // Copied beside it first, so that a copy that fails halfway is never taken for the tool
            Path partial = target.resolveSibling(fileName + ".part");
            Files.copy(input, partial, StandardCopyOption.REPLACE_EXISTING);
            // ATOMIC_MOVE fails with an exception rather than falling back to a copy when the file
            // system cannot move atomically.
            Files.move(partial, target, StandardCopyOption.ATOMIC_MOVE);
        }
        // Files.copy leaves the new file without the execute bit, which the tool needs outside
        // Windows.
        target.toFile().setExecutable(true);
        return target;
    }
}
