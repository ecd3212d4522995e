/*
 * Registers an operator-only command tree for inspecting and stopping multimedia displays and
 * loading server playlists onto them. Commands that act on one display find it through
 * targetedDisplay. That method ray-casts from the executing player's eyes and resolves to the
 * display's master block where it can, so a stop or playlist load reaches the whole multi-block
 * screen. stopall instead scans loaded chunks around the source for master blocks.
 * ServerPlaylistManager supplies playlist ids both for loading and for tab completion. The
 * single-target and playlist handlers send a failure message and return 0 when they cannot act.
 */
package com.torvania.multimedia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.torvania.multimedia.playlist.ServerPlaylist;
import com.torvania.multimedia.playlist.ServerPlaylistManager;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.PlaybackCommand;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class TorvaniaMultimediaCommands {
    /**
     * Radius in blocks used by stopall when no argument is given.
     */
    private static final int DEFAULT_RADIUS = 96;
    /**
     * Upper bound of the radius argument; it also keeps radius * radius far inside int range.
     */
    private static final int MAX_RADIUS = 512;
    /**
     * The id list is fetched on each completion request, so newly loaded playlists appear without
     * registering the commands again.
     */
    private static final SuggestionProvider<CommandSourceStack> PLAYLIST_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.suggestResource(ServerPlaylistManager.ids(), builder);

    private TorvaniaMultimediaCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Every subcommand inherits the permission check, which requires level 2. The playlist id
        // is a greedy string that takes the rest of the line, spaces included; malformed ids are
        // rejected later by tryParse.
        dispatcher.register(Commands.literal("rabaksmultimedia")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("status").executes(context -> status(context.getSource())))
                .then(Commands.literal("stop").executes(context -> stopTarget(context.getSource())))
                .then(Commands.literal("playlist")
                        .then(Commands.literal("list")
                                .executes(context -> listPlaylists(context.getSource())))
                        .then(Commands.literal("load")
                                .then(Commands.argument("id", StringArgumentType.greedyString())
                                        .suggests(PLAYLIST_SUGGESTIONS)
                                        .executes(context -> loadPlaylist(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "id")
                                        )))))
                .then(Commands.literal("stopall")
                        .executes(context -> stopAll(context.getSource(), DEFAULT_RADIUS))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                                .executes(context -> stopAll(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
        );
    }

    /**
     * Sends the target's admin summary only to the caller; false keeps it from being broadcast to
     * other operators.
     */
    private static int status(CommandSourceStack source) {
        MultimediaBlockEntity entity = targetedDisplay(source);
        if (entity == null) {
            source.sendFailure(Component.translatable("commands.torvania_multimedia.no_target"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(entity.adminSummary()), false);
        return 1;
    }

    /**
     * targetedDisplay has already swapped the hit block for its master when possible; true
     * broadcasts the feedback to other operators.
     */
    private static int stopTarget(CommandSourceStack source) {
        MultimediaBlockEntity entity = targetedDisplay(source);
        if (entity == null) {
            source.sendFailure(Component.translatable("commands.torvania_multimedia.no_target"));
            return 0;
        }
        entity.applyCommand(PlaybackCommand.STOP);
        source.sendSuccess(() -> Component.translatable("commands.torvania_multimedia.stopped_one", entity.getBlockPos().toShortString()), true);
        return 1;
    }

    /**
     * Stops every loaded master display whose block position lies within radius of the source,
     * measured in three dimensions. It returns how many were stopped, and 0 is reported as success
     * rather than failure.
     */
    private static int stopAll(CommandSourceStack source, int radius) {
        ServerLevel level = source.getLevel();
        BlockPos center = BlockPos.containing(source.getPosition());
        int stopped = 0;
        int radiusSqr = radius * radius;
        // The chunk range covers the square around the centre. >> 4 floors toward negative
        // infinity, so x = -1 maps to chunk -1 rather than 0; radius 96 at x = 100 gives chunks 0
        // to 12.
        int minChunkX = (center.getX() - radius) >> 4;
        int maxChunkX = (center.getX() + radius) >> 4;
        int minChunkZ = (center.getZ() - radius) >> 4;
        int maxChunkZ = (center.getZ() + radius) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Only inspect chunks that are already loaded
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }
                for (BlockEntity blockEntity : level.getChunk(chunkX, chunkZ).getBlockEntities().values()) {
                    // Only master blocks are stopped and counted. distSqr compares squared
                    // straight-line distance, height included, with radiusSqr.
                    if (blockEntity instanceof MultimediaBlockEntity multimedia && multimedia.isMaster() && multimedia.getBlockPos().distSqr(center) <= radiusSqr) {
                        multimedia.applyCommand(PlaybackCommand.STOP);
                        stopped++;
                    }
                }
            }
        }
        // Copied to a final local because the feedback lambda cannot capture the counter that the
        // loops change.
        int result = stopped;
        source.sendSuccess(() -> Component.translatable("commands.torvania_multimedia.stopped_many", result, radius), true);
        return stopped;
    }

    /**
     * Returns the number of known playlists; an empty list is reported as a failure.
     */
    private static int listPlaylists(CommandSourceStack source) {
        List<ResourceLocation> ids = ServerPlaylistManager.ids();
        if (ids.isEmpty()) {
            source.sendFailure(Component.translatable("commands.torvania_multimedia.playlist.none"));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable(
                "commands.torvania_multimedia.playlist.list",
                ids.size(),
                ids.stream().map(ResourceLocation::toString).collect(Collectors.joining(", "))
        ), false);
        return ids.size();
    }

    /**
     * Checks the id, then the playlist, then the target, and stops at the first failure. It
     * returns the playlist's entry count, so an empty playlist returns 0 even though it was
     * applied.
     */
    private static int loadPlaylist(CommandSourceStack source, String rawId) {
        // tryParse returns null instead of throwing on malformed ids, such as ones with spaces or
        // uppercase letters.
        ResourceLocation id = ResourceLocation.tryParse(rawId);
        if (id == null) {
            source.sendFailure(Component.translatable("commands.torvania_multimedia.playlist.invalid", rawId));
            return 0;
        }
        ServerPlaylist playlist = ServerPlaylistManager.get(id).orElse(null);
        if (playlist == null) {
            source.sendFailure(Component.translatable("commands.torvania_multimedia.playlist.missing", id.toString()));
            return 0;
        }
        MultimediaBlockEntity entity = targetedDisplay(source);
        if (entity == null) {
            source.sendFailure(Component.translatable("commands.torvania_multimedia.no_target"));
            return 0;
        }
        // The generated state is anchored at the entity's master position, not at the block that
        // was looked at.
        entity.applyConfig(playlist.toPlaybackState(entity.masterPos()));
        source.sendSuccess(() -> Component.translatable(
                "commands.torvania_multimedia.playlist.loaded",
                playlist.name(),
                playlist.entries().size(),
                entity.getBlockPos().toShortString()
        ), true);
        return playlist.entries().size();
    }

    /**
     * Looks up to 32 blocks along the player's view, hitting block outline shapes and passing
     * through fluids. It returns null when the ray hits nothing or hits a block without a display
     * entity.
     */
    private static MultimediaBlockEntity targetedDisplay(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Vec3 start = player.getEyePosition();
            Vec3 end = start.add(player.getLookAngle().scale(32.0));
            BlockHitResult hit = player.level().clip(new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            if (hit.getType() != HitResult.Type.BLOCK) {
                return null;
            }
            Level level = player.level();
            if (!(level.getBlockEntity(hit.getBlockPos()) instanceof MultimediaBlockEntity multimedia)) {
                return null;
            }
            // Prefer the master block of a multi-block display when it can be found
            if (multimedia.isMaster() || !(level.getBlockEntity(multimedia.masterPos()) instanceof MultimediaBlockEntity master)) {
                return multimedia;
            }
            return master;
        } catch (Exception ignored) {
            // Non-player sources fall back to the block at the source position
            BlockPos pos = BlockPos.containing(source.getPosition());
            if (source.getLevel().getBlockEntity(pos) instanceof MultimediaBlockEntity multimedia) {
                return multimedia;
            }
            return null;
        }
    }
}
