/*
 * Builds two NeoForge config specs, one for the client and one for the server, each from its own
 * builder. The constructor of each holder class registers its entries on the builder and keeps the
 * returned handles in public fields. Only after that is the builder turned into a spec, so the
 * handles and the spec describe the same entries. Client values cover the external resolver,
 * decoder size limits and positional audio falloff. Server values cover playlist and URL limits,
 * sync and link radii, energy storage and drain, and the permitted URL schemes.
 */
package com.torvania.multimedia.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfigs {
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;
    public static final ModConfigSpec SERVER_SPEC;
    public static final Server SERVER;

    static {
        ModConfigSpec.Builder clientBuilder = new ModConfigSpec.Builder();
        // The holder must be constructed before build(), because entries defined after build()
        // would not belong to CLIENT_SPEC.
        CLIENT = new Client(clientBuilder);
        CLIENT_SPEC = clientBuilder.build();

        // A separate builder keeps the server entries out of the client spec, so each spec can be
        // registered as its own config type.
        ModConfigSpec.Builder serverBuilder = new ModConfigSpec.Builder();
        SERVER = new Server(serverBuilder);
        SERVER_SPEC = serverBuilder.build();
    }

    /**
     * Only static members are used, so no instances are ever created.
     */
    private ModConfigs() {
    }

    public static final class Client {
        public final ModConfigSpec.ConfigValue<String> ytDlpExecutable;
        public final ModConfigSpec.IntValue resolverTimeoutSeconds;
        public final ModConfigSpec.ConfigValue<String> ytDlpFormat;
        public final ModConfigSpec.IntValue maxDecoderWidth;
        public final ModConfigSpec.IntValue maxDecoderHeight;
        public final ModConfigSpec.DoubleValue audioRange;
        public final ModConfigSpec.DoubleValue audioReferenceDistance;
        public final ModConfigSpec.DoubleValue audioRolloffFactor;

        private Client(ModConfigSpec.Builder builder) {
            // Every key below goes under a "client" section, and the pop() at the end must pair
            // with this push.
            builder.push("client");
            ytDlpExecutable = builder
                    .comment("Path or executable name for yt-dlp. PATH lookup is used by default.")
                    .define("ytDlpExecutable", "yt-dlp");
            // Arguments are key, default, minimum and maximum: the default is 20 seconds and the
            // allowed range is 3 to 120.
            resolverTimeoutSeconds = builder.defineInRange("resolverTimeoutSeconds", 20, 3, 120);
            ytDlpFormat = builder
                    .comment("yt-dlp format selector. Progressive streams are preferred for reliable in-game video.")
                    .define("ytDlpFormat", "best[ext=mp4][vcodec!=none][acodec!=none]/best[vcodec!=none][acodec!=none]/bestvideo[ext=mp4]+bestaudio[ext=m4a]/bestvideo+bestaudio/best");
            // This value is stored under the key maxDecoderWidthV2 rather than the field name, so
            // the file entry and the field name differ.
            maxDecoderWidth = builder
                    .comment("Maximum decoded video width. This v2 key resets the old 720p default on upgrade.")
                    .defineInRange("maxDecoderWidthV2", 1920, 160, 7680);
            maxDecoderHeight = builder
                    .comment("Maximum decoded video height. This v2 key resets the old 720p default on upgrade.")
                    .defineInRange("maxDecoderHeightV2", 1080, 90, 4320);
            audioRange = builder.defineInRange("audioRange", 64.0D, 4.0D, 256.0D);
            audioReferenceDistance = builder.defineInRange("audioReferenceDistance", 8.0D, 1.0D, 64.0D);
            // A rolloff factor of 0 is inside the allowed range.
            audioRolloffFactor = builder.defineInRange("audioRolloffFactor", 1.0D, 0.0D, 8.0D);
            // Closes the "client" section opened above, so later definitions on this builder are
            // not nested under it.
            builder.pop();
        }
    }

    public static final class Server {
        public final ModConfigSpec.IntValue maxPlaylistEntries;
        public final ModConfigSpec.IntValue maxUrlLength;
        public final ModConfigSpec.IntValue syncRadiusBlocks;
        public final ModConfigSpec.IntValue soundboxLinkRadius;
        public final ModConfigSpec.IntValue maxSoundboxesPerDisplay;
        public final ModConfigSpec.IntValue multimediaEnergyCapacity;
        public final ModConfigSpec.IntValue multimediaEnergyPerBlockTick;
        public final ModConfigSpec.IntValue soundboxEnergyCapacity;
        public final ModConfigSpec.IntValue soundboxEnergyPerTick;
        public final ModConfigSpec.IntValue energyMaxReceive;
        public final ModConfigSpec.ConfigValue<List<? extends String>> allowedSchemes;

        private Server(ModConfigSpec.Builder builder) {
            // Server keys sit under a "server" section, which the pop() at the end closes.
            builder.push("server");
            maxPlaylistEntries = builder.defineInRange("maxPlaylistEntries", 64, 1, 512);
            maxUrlLength = builder.defineInRange("maxUrlLength", 4096, 64, 32767);
            syncRadiusBlocks = builder.defineInRange("syncRadiusBlocks", 96, 8, 512);
            soundboxLinkRadius = builder.defineInRange("soundboxLinkRadius", 64, 4, 256);
            // Because the minimum is 0, a value of zero soundboxes per display is accepted.
            maxSoundboxesPerDisplay = builder.defineInRange("maxSoundboxesPerDisplay", 32, 0, 64);
            multimediaEnergyCapacity = builder
                    .comment("FE/RF capacity for normal multimedia displays.")
                    .defineInRange("multimediaEnergyCapacity", 100000, 1, Integer.MAX_VALUE);
            multimediaEnergyPerBlockTick = builder
                    .comment("FE/RF consumed per tick for each block in a playing multimedia display.")
                    .defineInRange("multimediaEnergyPerBlockTick", 20, 0, 100000);
            soundboxEnergyCapacity = builder
                    .comment("FE/RF capacity for normal soundboxes.")
                    .defineInRange("soundboxEnergyCapacity", 50000, 1, Integer.MAX_VALUE);
            soundboxEnergyPerTick = builder
                    .comment("FE/RF consumed per tick by an active linked soundbox.")
                    .defineInRange("soundboxEnergyPerTick", 10, 0, 100000);
            energyMaxReceive = builder
                    .comment("Maximum FE/RF accepted per tick by multimedia blocks and soundboxes.")
                    .defineInRange("energyMaxReceive", 10000, 1, Integer.MAX_VALUE);
            // The list may be empty. The validator accepts an element only if it is exactly the
            // string "http" or "https", case-sensitive, so any other scheme fails validation.
            allowedSchemes = builder.defineListAllowEmpty("allowedSchemes", List.of("http", "https"), () -> "",
                    value -> value instanceof String scheme && (scheme.equals("http") || scheme.equals("https")));
            builder.pop();
        }
    }
}
