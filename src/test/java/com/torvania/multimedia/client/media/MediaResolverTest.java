/*
 * Calls MediaResolver.resolve with a launcher that records each command and runs a shell script in
 * its place, so each test scripts yt-dlp's output and exit code. A YouTube link is resolved
 * through the tool, and its output lines become the video and audio URLs, with a single line
 * serving as both. A direct link is returned for both without launching anything.
 */
package com.torvania.multimedia.client.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.torvania.multimedia.world.VideoQuality;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MediaResolverTest {
    private static final String VIDEO = "https://www.youtube.com/watch?v=abc";

    private static ResolvedMedia resolve(String url, String script, List<List<String>> commands) throws Exception {
        return MediaResolver.resolve(url, VideoQuality.P720, false, "yt-dlp", 10, null, command -> {
            commands.add(command);
            // Whatever command is built, sh runs the script, so no yt-dlp install is needed.
            return new ProcessBuilder("sh", "-c", script).start();
        });
    }

    @Test
    void youtubeLinksGoThroughYtDlpWhoseLinesBecomeVideoAndAudio() throws Exception {
        List<List<String>> commands = new ArrayList<>();
        assertEquals(new ResolvedMedia("v", "a"), resolve(VIDEO, "printf 'v\\na\\n'", commands));
        List<String> command = commands.getFirst();
        assertEquals("yt-dlp", command.getFirst());
        assertTrue(command.get(command.indexOf("-f") + 1).contains("[height<=720]"), command::toString);
        // The URL sits after --, so it is never taken as an option even if it starts with a dash.
        assertEquals(List.of("--", VIDEO), command.subList(command.size() - 2, command.size()));
    }

    @Test
    void aFailingOrSilentYtDlpRunIsAnErrorAndADirectLinkSkipsIt() throws Exception {
        List<List<String>> commands = new ArrayList<>();
        IOException failed = assertThrows(IOException.class,
                () -> resolve(VIDEO, "echo 'ERROR: Video unavailable' >&2; exit 1", commands));
        // A nonzero exit puts its stderr in the message, and a silent run that exits 0 is an error
        // too.
        assertEquals("yt-dlp failed: ERROR: Video unavailable", failed.getMessage());
        IOException silent = assertThrows(IOException.class, () -> resolve(VIDEO, "true", commands));
        assertEquals("yt-dlp could not resolve the URL", silent.getMessage());

        String direct = "https://example.com/video.mp4";
        assertEquals(new ResolvedMedia(direct, direct), MediaResolver.resolve(direct, VideoQuality.P720, false, "yt-dlp", 10, null,
                command -> fail("yt-dlp started for a direct link: " + command)));
    }

    @Test
    void longOutputOnEitherStreamStillResolves() throws Exception {
        List<List<String>> commands = new ArrayList<>();
        // At over 70,000 characters this line exceeds a 64 KiB pipe buffer, so reading it in full
        // needs the pipe drained while the process still runs.
        String stream = "https://cdn.example.com/" + "v".repeat(70_000);
        assertEquals(new ResolvedMedia(stream, stream), resolve(VIDEO, "echo " + stream, commands));
        String warnings = "i=0; while [ $i -lt 30 ]; do echo 'WARNING: falling back to the generic extractor' >&2; i=$((i+1)); done;"
                + " sleep 1; echo 'WARNING: done' >&2; echo v";
        assertEquals(new ResolvedMedia("v", "v"), resolve(VIDEO, warnings, commands));
    }
}
