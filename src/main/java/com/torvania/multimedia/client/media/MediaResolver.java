/*
 * Turns a user-entered media URL into direct stream URLs. URLs whose lowercased text matches none
 * of the three known host substrings are returned unchanged. Matching URLs start an external
 * yt-dlp process with a format selector built from the quality and the audio-only flag, then read
 * the URLs it prints, one per line. The public overloads fill in defaults and delegate to the
 * package-private overload, whose null overrides fall back to a system property or to ModConfigs
 * values. Both output streams are drained on daemon threads while the caller waits with a timeout,
 * and the first printed line becomes the video URL and the second the audio URL.
 */
package com.torvania.multimedia.client.media;

import com.torvania.multimedia.config.ModConfigs;
import com.torvania.multimedia.world.VideoQuality;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.neoforged.fml.loading.FMLPaths;

/** Thin launcher wrapper around yt-dlp. */
public final class MediaResolver {
    private MediaResolver() {
    }

    /**
     * Uses P480 quality and asks for video with audio.
     */
    public static ResolvedMedia resolve(String url) throws IOException, InterruptedException {
        return resolve(url, VideoQuality.P480);
    }

    public static ResolvedMedia resolve(String url, VideoQuality quality) throws IOException, InterruptedException {
        return resolve(url, quality, false);
    }

    public static ResolvedMedia resolve(String url, VideoQuality quality, boolean audioOnly) throws IOException, InterruptedException {
        // The null overrides make the executable, timeout and default format come from
        // findYtDlpExecutable and ModConfigs, and the starter launches a real ProcessBuilder
        // process.
        return resolve(url, quality, audioOnly, null, null, null, command -> new ProcessBuilder(command)
                .start());
    }

    /**
     * Video-mode form of the full overload, keeping the injectable overrides and process starter.
     */
    static ResolvedMedia resolve(String url, VideoQuality quality, String executableOverride, Integer timeoutSecondsOverride,
                                 String defaultFormatOverride, ProcessStarter processStarter) throws IOException, InterruptedException {
        return resolve(url, quality, false, executableOverride, timeoutSecondsOverride, defaultFormatOverride, processStarter);
    }

    static ResolvedMedia resolve(String url, VideoQuality quality, boolean audioOnly, String executableOverride, Integer timeoutSecondsOverride,
                                 String defaultFormatOverride, ProcessStarter processStarter) throws IOException, InterruptedException {
        String trimmed = normalizeUrl(url);
        if (trimmed.isEmpty()) throw new IOException("No media URL configured");

        String lower = trimmed.toLowerCase(Locale.ROOT);
        boolean twitch = lower.contains("twitch.");
        boolean youtube = lower.contains("youtube.") || lower.contains("youtu.be");
        boolean soundcloud = lower.contains("soundcloud.");
        // Direct links such as plain file URLs skip yt-dlp and use the same string for video and
        // audio, with liveStream false.
        if (!youtube && !twitch && !soundcloud) return new ResolvedMedia(trimmed, trimmed);

        String executable = executableOverride == null ? findYtDlpExecutable() : executableOverride;
        // A null or AUTO quality resolves with the P480 height.
        VideoQuality effectiveQuality = quality != null && quality != VideoQuality.AUTO ? quality : VideoQuality.P480;
        // Audio-only takes precedence, then twitch, then youtube, so a URL matching both uses the
        // twitch selector. Only the remaining soundcloud case reads the configured or overridden
        // default format.
        String format = audioOnly
                ? "bestaudio/best"
                : twitch
                        ? twitchFormat(effectiveQuality.height())
                        : youtube
                                ? youtubeFormat(effectiveQuality.height())
                                : defaultFormatOverride == null ? ModConfigs.CLIENT.ytDlpFormat.get().trim() : defaultFormatOverride;
        // Reached only when the configured or overridden default format is blank, since the other
        // branches always build a non-empty selector.
        if (format.isBlank()) {
            format = "best[ext=mp4][vcodec!=none][acodec!=none]/best[vcodec!=none][acodec!=none]/best";
        }
        // "--" keeps a URL that starts with a dash from being parsed as a yt-dlp option.
        Process process = processStarter.start(List.of(executable, "--no-playlist", "-f", format, "-g", "--", trimmed));
        StringBuilder stderr = new StringBuilder();
        // stderr is kept only for the failure message, capped by readLimited.
        Thread errorReader = new Thread(() -> readLimited(process.getErrorStream(), stderr), "Torvania Multimedia yt-dlp stderr");
        errorReader.setDaemon(true);
        errorReader.start();
        // Read while yt-dlp runs, so that it never blocks on a full pipe
        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        Thread outputReader = new Thread(() -> {
            try {
                process.getInputStream().transferTo(stdout);
            } catch (IOException ignored) {
            }
        }, "Torvania Multimedia yt-dlp stdout");
        outputReader.setDaemon(true);
        outputReader.start();
        int timeoutSeconds = timeoutSecondsOverride == null ? ModConfigs.CLIENT.resolverTimeoutSeconds.get() : timeoutSecondsOverride;
        // On timeout the process is killed and an IOException is thrown; both reader threads are
        // daemons, so a stuck pipe cannot keep the JVM alive.
        if (!process.waitFor(Duration.ofSeconds(timeoutSeconds).toMillis(), TimeUnit.MILLISECONDS)) {
            process.destroyForcibly();
            throw new IOException("yt-dlp timed out");
        }
        // The stderr wait is bounded to 250 ms, but stdout is joined without a limit so that every
        // printed URL is in the buffer before parsing.
        errorReader.join(250);
        outputReader.join();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(stdout.toByteArray()), StandardCharsets.UTF_8))) {
            List<String> urls = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String value = line.trim();
                if (!value.isBlank()) urls.add(value);
            }
            // A non-zero exit or a run with no non-blank lines fails, using the collected stderr
            // as the message when there is any.
            if (process.exitValue() != 0 || urls.isEmpty()) {
                String details = stderr.toString().trim();
                throw new IOException(details.isBlank() ? "yt-dlp could not resolve the URL" : "yt-dlp failed: " + details);
            }
            // With -g, yt-dlp prints one URL per selected format, so a "video+audio" selector
            // yields two lines and a single muxed format yields one. In the one-line case the
            // audio URL equals the video URL, and ResolvedMedia.hasSeparateAudio is then false.
            // Only twitch results are flagged as live streams.
            String video = urls.getFirst();
            String audio = urls.size() > 1 ? urls.get(1) : video;
            return new ResolvedMedia(video, audio, twitch);
        }
    }

    /**
     * For maxHeight 720 this gives "best[height<=720][fps<=30]/best[height<=720]/best"; each "/"
     * falls through to the next alternative when nothing matches.
     */
    private static String twitchFormat(int maxHeight) {
        return "best[height<=" + maxHeight + "][fps<=30]/best[height<=" + maxHeight + "]/best";
    }

    /**
     * Preference order: muxed mp4 under the height cap, any muxed stream, separate mp4 video plus
     * m4a audio, any separate video plus audio, any stream under the cap, then best with no height
     * limit.
     */
    private static String youtubeFormat(int maxHeight) {
        String height = "[height<=" + maxHeight + "]";
        return "best" + height + "[ext=mp4][vcodec!=none][acodec!=none]"
                + "/best" + height + "[vcodec!=none][acodec!=none]"
                + "/bestvideo" + height + "[ext=mp4]+bestaudio[ext=m4a]"
                + "/bestvideo" + height + "+bestaudio"
                + "/best" + height + "/best";
    }

    private static String normalizeUrl(String raw) {
        String trimmed = raw == null ? "" : raw.trim();
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.isBlank()) {
            return trimmed;
        }
        if (lower.startsWith("www.youtube.com/")
                || lower.startsWith("youtube.com/")
                || lower.startsWith("youtu.be/")
                || lower.startsWith("www.twitch.tv/")
                || lower.startsWith("twitch.tv/")
                || lower.startsWith("soundcloud.com/")
                || lower.startsWith("www.soundcloud.com/")) {
            return "https://" + trimmed;
        }
        return trimmed;
    }

    /**
     * Each line is stripped and joined to the previous one with one space. The cap is checked
     * before appending, so the last appended line can carry the total past 1200 characters.
     */
    private static void readLimited(InputStream stream, StringBuilder output) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            // Reads to the end, keeping the first 1200 characters, so that yt-dlp's writes never fail
            while ((line = reader.readLine()) != null) {
                if (output.length() >= 1_200) continue;
                if (!output.isEmpty()) output.append(' ');
                output.append(line.strip());
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Lookup order: the torvania_multimedia.ytdlp system property, then a configured value that is
     * neither blank nor the literal "yt-dlp", then yt-dlp.exe and then yt-dlp in the config tools
     * folder, then the bundled copy. Otherwise a bare name is returned, which the operating system
     * looks up on its search path.
     */
    private static String findYtDlpExecutable() throws IOException {
        String property = System.getProperty("torvania_multimedia.ytdlp", "").trim();
        if (!property.isBlank()) return property;

        String configured = ModConfigs.CLIENT.ytDlpExecutable.get().trim();
        if (!configured.isBlank() && !configured.equals("yt-dlp")) {
            return configured;
        }
        Path tools = FMLPaths.CONFIGDIR.get().resolve("torvania_multimedia").resolve("tools");
        Path windows = tools.resolve("yt-dlp.exe");
        if (Files.isRegularFile(windows)) return windows.toAbsolutePath().toString();
        Path unix = tools.resolve("yt-dlp");
        if (Files.isRegularFile(unix)) return unix.toAbsolutePath().toString();
        Path bundled = BundledTools.extractBundledYtDlp();
        if (Files.isRegularFile(bundled)) return bundled.toAbsolutePath().toString();
        if (!configured.isBlank()) return configured;
        return "yt-dlp";
    }

    @FunctionalInterface
    interface ProcessStarter {
        Process start(List<String> command) throws IOException;
    }
}
