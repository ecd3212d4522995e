/*
 * Runs client-side playback for multimedia displays. Each server sync is stored under the block it
 * came from, and the display's master position gets a Session that holds a frame buffer, an audio
 * source and an FFmpeg decoder. acceptSync creates or updates sessions. A change of media replaces
 * the decoder, other changes go to the running decoder, and a blank URL stops it. tick advances
 * frames and audio for every session and drops everything once no client level is loaded.
 * Renderers and screens read state, texture, status and buffer figures through the static getters.
 */
package com.torvania.multimedia.client.media;

import com.torvania.multimedia.world.PlaybackState;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * The client's side of playback: one session per display, keyed by the display's master block.
 *
 * <p>Sync states are applied on the client thread. The decoder's threads report status and errors
 * into volatile fields of their session, which the client thread reads.
 */
public final class ClientPlaybackManager {
    /** The server syncs each display once per second. */
    private static final long SYNC_PERIOD_MILLIS = 1_000L;
    /** Drift between the server's clock and the decoder's position that makes the decoder seek. */
    private static final long MAX_DRIFT_MILLIS = 2L * SYNC_PERIOD_MILLIS;

    // Last state received per position: each display block, and the master for soundbox syncs.
    private static final Map<BlockPos, PlaybackState> STATES = new ConcurrentHashMap<>();
    // One session per display, keyed by its master position.
    private static final Map<BlockPos, Session> SESSIONS = new ConcurrentHashMap<>();

    private ClientPlaybackManager() {
    }

    /**
     * Syncs without a position, state or master are ignored. The state is stored under the block
     * that sent it, while the session is keyed by the master, so all blocks of one display share a
     * single decoder.
     */
    public static void acceptSync(BlockPos pos, PlaybackState state) {
        if (pos == null || state == null || state.masterPos() == null) {
            return;
        }
        BlockPos blockPos = pos.immutable();
        BlockPos master = state.masterPos().immutable();
        STATES.put(blockPos, state);

        Session session = SESSIONS.get(master);
        // A blank URL means nothing to play. An existing session is stopped but kept, and its
        // frame buffer is asked for black; no session is created for such a sync.
        if (state.url().isBlank()) {
            if (session != null) {
                session.stop(state);
            }
            return;
        }
        // Sessions are created on the first non-blank sync (or by textureFor) and are removed only
        // by closeAll.
        if (session == null) {
            session = new Session(master);
            SESSIONS.put(master, session);
        }
        session.apply(state);
    }

    public static void tick() {
        // With no client level loaded, every session and stored state is dropped.
        if (Minecraft.getInstance().level == null) {
            closeAll();
            return;
        }
        for (Session session : SESSIONS.values()) {
            session.tick();
        }
    }

    public static PlaybackState stateForBlock(BlockPos pos) {
        if (pos == null) {
            return PlaybackState.EMPTY;
        }
        // Positions that were never synced read as PlaybackState.EMPTY, not null.
        return STATES.getOrDefault(pos, PlaybackState.EMPTY);
    }

    public static PlaybackState stateFor(BlockPos master) {
        return stateForBlock(master);
    }

    public static ResourceLocation textureFor(BlockPos master) {
        // Unlike the other getters, this creates a session and frame buffer if none exists, so a
        // renderer gets a texture before the first sync. That session has no decoder until a sync
        // arrives. master must not be null here.
        return SESSIONS.computeIfAbsent(master.immutable(), Session::new).frames().texture();
    }

    public static PlaybackStatus statusFor(BlockPos master) {
        Session session = session(master);
        // Without a session the status is IDLE and the message is empty.
        return session == null ? PlaybackStatus.IDLE : session.status;
    }

    public static String statusMessageFor(BlockPos master) {
        Session session = session(master);
        return session == null ? "" : session.errorMessage;
    }

    public static long uploadedFrameCount(BlockPos master) {
        Session session = session(master);
        // Reports zero while no decoder is running, even if a frame buffer is left from an earlier
        // one.
        if (session == null || session.decoder == null || session.frames == null) {
            return 0L;
        }
        return session.frames.uploadedFrameCount();
    }

    public static int audioBufferMillis(BlockPos master) {
        Session session = session(master);
        if (session == null || session.decoder == null || session.audio == null) {
            return 0;
        }
        return session.audio.bufferedMillis();
    }

    private static Session session(BlockPos master) {
        return master == null ? null : SESSIONS.get(master);
    }

    private static void closeAll() {
        // closeAll is reached on every tick while no level is loaded; this check makes those
        // repeated calls do nothing.
        if (SESSIONS.isEmpty() && STATES.isEmpty()) {
            return;
        }
        for (Session session : SESSIONS.values()) {
            session.close();
        }
        SESSIONS.clear();
        STATES.clear();
    }

    /**
     * These fields change what the decoder opens or how it decodes, so any change restarts it. A
     * null previous, as on the first sync, also restarts. Playing, volume, brightness and
     * timestamp are applied to the running decoder instead.
     */
    private static boolean needsNewDecoder(PlaybackState previous, PlaybackState next) {
        return previous == null
            || !previous.url().equals(next.url())
            || previous.playlistIndex() != next.playlistIndex()
            || previous.quality() != next.quality()
            || previous.audioOnly() != next.audioOnly()
            || previous.videoMuted() != next.videoMuted();
    }

    // MediaResolver resolves Twitch URLs as live streams, whose decoder position does not follow the server's clock.
    private static boolean followsServerClock(PlaybackState state) {
        // The check ignores case, so "Twitch." also matches.
        return !state.url().toLowerCase(Locale.ROOT).contains("twitch.");
    }

    /**
     * The frame buffer and audio source are created on first use and kept across decoder restarts
     * and stops; only close releases them.
     */
    private static final class Session {
        private final BlockPos masterPos;
        private FrameBuffer frames;
        private MultimediaAudioSource audio;
        private FfmpegMediaDecoder decoder;
        private PlaybackState state;

        // Written by the decoder's threads; a decoder only reports while its generation is current.
        private volatile PlaybackStatus status = PlaybackStatus.IDLE;
        private volatile String errorMessage = "";
        private volatile long generation;

        private Session(BlockPos masterPos) {
            this.masterPos = masterPos;
        }

        private FrameBuffer frames() {
            if (this.frames == null) {
                this.frames = new FrameBuffer(this.masterPos);
            }
            return this.frames;
        }

        private MultimediaAudioSource audio() {
            if (this.audio == null) {
                this.audio = new MultimediaAudioSource(this.masterPos);
            }
            return this.audio;
        }

        private void apply(PlaybackState next) {
            PlaybackState previous = this.state;
            this.state = next;
            MultimediaAudioSource audio = this.audio();
            // Full restart: the old decoder is closed first so its late reports are dropped, the
            // audio buffers are emptied, and the picture goes black until the new decoder starts
            // at the server's timestamp.
            if (this.decoder == null || needsNewDecoder(previous, next)) {
                this.closeDecoder();
                audio.resetBuffers();
                audio.apply(next);
                this.frames().requestBlack();
                this.startDecoder(next);
                return;
            }

            FfmpegMediaDecoder decoder = this.decoder;
            // previous is non-null here, because needsNewDecoder returns true for null.
            if (next.playing() != previous.playing()) {
                decoder.setPlaying(next.playing());
            }
            decoder.setVolume(next.volume());
            // Float.compare is exact, so any brightness change, however small, is passed on.
            if (Float.compare(next.brightness(), previous.brightness()) != 0) {
                decoder.setVideoAdjustments(next.brightness());
            }
            // While resolving or buffering the decoder's position has not moved yet, so it is not compared.
            PlaybackStatus current = this.status;
            // Example: with the server at 10,000 ms and the decoder at 7,500 ms, the 2,500 ms gap
            // exceeds 2,000, so the decoder seeks to 10,000. A 1,500 ms gap is left alone.
            if ((current == PlaybackStatus.PLAYING || current == PlaybackStatus.PAUSED)
                    && followsServerClock(next)
                    && Math.abs(next.timestampMillis() - decoder.positionMillis()) > MAX_DRIFT_MILLIS) {
                decoder.seek(next.timestampMillis());
            }
            // Audio settings are applied on every sync, after the decoder has been updated.
            audio.apply(next);
        }

        private void startDecoder(PlaybackState next) {
            long decoderGeneration;
            // Generation, message and status change together under the session lock, so the
            // synchronized report methods never pair the new generation with the old status.
            synchronized (this) {
                decoderGeneration = ++this.generation;
                this.errorMessage = "";
                this.status = PlaybackStatus.RESOLVING;
            }
            FfmpegMediaDecoder started = new FfmpegMediaDecoder(
                next.url(),
                next.brightness(),
                next.quality(),
                next.audioOnly(),
                next.videoMuted(),
                this.frames(),
                this.audio(),
                reported -> this.reportStatus(decoderGeneration, reported),
                (reported, message) -> this.reportError(decoderGeneration, message)
            );
            // Volume is set before start, so it is in place when playback begins.
            started.setVolume(next.volume());
            this.decoder = started;
            started.start(next.timestampMillis(), next.playing());
        }

        private synchronized void reportStatus(long decoderGeneration, PlaybackStatus reported) {
            // An error stays shown until the decoder is replaced.
            if (reported != null && decoderGeneration == this.generation && this.status != PlaybackStatus.ERROR) {
                this.status = reported;
            }
        }

        /**
         * Unlike reportStatus, an error replaces any status, and a null message becomes an empty
         * one.
         */
        private synchronized void reportError(long decoderGeneration, String message) {
            if (decoderGeneration == this.generation) {
                this.status = PlaybackStatus.ERROR;
                this.errorMessage = message == null ? "" : message;
            }
        }

        private void closeDecoder() {
            // The field is cleared and the generation bumped before close, so anything the decoder
            // reports while shutting down is discarded.
            FfmpegMediaDecoder closing = this.decoder;
            this.decoder = null;
            synchronized (this) {
                // Reports still arriving from the closed decoder's threads are ignored.
                this.generation++;
            }
            if (closing != null) {
                closing.close();
            }
        }

        private void stop(PlaybackState next) {
            this.state = next;
            this.closeDecoder();
            if (this.audio != null) {
                this.audio.resetBuffers();
                this.audio.apply(next);
            }
            if (this.frames != null) {
                this.frames.requestBlack();
            }
            // IDLE is set after closeDecoder has bumped the generation, so a late report from the
            // old decoder cannot overwrite it.
            synchronized (this) {
                this.status = PlaybackStatus.IDLE;
                this.errorMessage = "";
            }
        }

        private void tick() {
            if (this.frames != null) {
                this.frames.uploadPendingFrame();
            }
            if (this.audio != null) {
                this.audio.tick();
            }
        }

        /**
         * The session stays in SESSIONS unless the caller clears it. A later frames() or audio()
         * call would create new resources.
         */
        private void close() {
            this.closeDecoder();
            if (this.audio != null) {
                this.audio.close();
                this.audio = null;
            }
            if (this.frames != null) {
                this.frames.close();
                this.frames = null;
            }
            synchronized (this) {
                this.status = PlaybackStatus.IDLE;
                this.errorMessage = "";
            }
        }
    }
}
