/*
 * Plays one decoded 16-bit PCM stream through several OpenAL sources at once: the display at pos,
 * plus each enabled soundbox whose volume is above zero. offerPcm16 copies each chunk once and
 * appends it to every emitter's queue. apply rebuilds the emitter set from a PlaybackState, and
 * tick refreshes gains, recycles played buffers, refills OpenAL queues and starts or pauses all
 * emitters together. The emitters map is the lock for all emitter state, and the volatile fields
 * let the start flag and the clock be read without it. The playback clock comes from the display
 * emitter's played bytes plus its sample offset and is extrapolated between ticks.
 */
package com.torvania.multimedia.client.media;

import com.torvania.multimedia.config.ModConfigs;
import com.torvania.multimedia.world.PlaybackState;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * Multiplexes one decoded PCM stream across the display and active soundboxes.
 *
 * <p>Each emitter has its own bounded OpenAL buffer queue and receives the same decoder output.
 */
public final class MultimediaAudioSource implements AutoCloseable {
    /**
     * The byte durations below assume 44_100 frames/s at 2 bytes each, which is 88_200 bytes per
     * second; for example, 22_050 / 88_200 = 0.25 s.
     */
    private static final int BYTES_PER_SAMPLE_FRAME = Short.BYTES;
    private static final int PREBUFFER_BYTES = 22_050; // 250 ms
    private static final int UNDERRUN_BYTES = 8_820; // 100 ms
    /**
     * shouldThrottleDecoder reports true once the least-buffered emitter holds this much.
     */
    private static final int BACKPRESSURE_BYTES = 44_100; // 500 ms
    /**
     * offer drops the oldest queued chunks while queued plus in-OpenAL bytes exceed this.
     */
    private static final int MAX_BUFFER_BYTES = 88_200; // 1.0 s
    /**
     * Limit on OpenAL buffers queued on one source at a time.
     */
    private static final int MAX_OPENAL_BUFFERS = 6;

    private final BlockPos pos;
    /**
     * Keyed by immutable positions; also the monitor that guards every emitter and
     * activeEmitterPositions.
     */
    private final Map<BlockPos, Emitter> emitters = new HashMap<>();
    /**
     * Last applied output set; any difference from it makes apply rebuild all emitters.
     */
    private Set<BlockPos> activeEmitterPositions = Set.of();
    private float volume = 1.0f;
    private boolean playing;
    /**
     * True until every emitter reaches PREBUFFER_BYTES after a start, change, pause, underrun or
     * reset; playbackStarted reports its negation.
     */
    private volatile boolean waitingForGroupPrebuffer = true;
    /**
     * -1 means no clock; otherwise the display emitter's position at the moment stored in
     * playbackClockNanos.
     */
    private volatile long playbackClockMillis = -1L;
    private volatile long playbackClockNanos;
    private volatile boolean playbackClockRunning;

    public MultimediaAudioSource(BlockPos pos) {
        this.pos = pos;
        // The display emitter exists from construction, so PCM offered before the first apply is
        // still buffered.
        emitters.put(pos.immutable(), new Emitter(pos.immutable()));
    }

    /**
     * Takes volume and the play flag from the state, then builds the wanted positions: always the
     * display, plus soundboxes that are enabled with volume above zero.
     */
    public void apply(PlaybackState state) {
        volume = state.volume();
        playing = state.playing();
        Set<BlockPos> desired = new HashSet<>();
        desired.add(pos.immutable());
        for (BlockPos soundbox : state.soundboxes()) {
            if (state.soundboxEnabled(soundbox) && state.soundboxVolume(soundbox) > 0f) {
                desired.add(soundbox);
            }
        }
        synchronized (emitters) {
            if (!Objects.equals(activeEmitterPositions, desired)) {
                // Any change to the set closes and recreates every emitter, including the
                // display's, which discards all buffered audio.
                closeEmitters();
                activeEmitterPositions = Set.copyOf(desired);
                // A changed output set needs a shared prebuffer so that the whole set starts from the same clock.
                waitingForGroupPrebuffer = true;
            }
            // Closes and drops any emitter whose position is no longer wanted.
            emitters.entrySet().removeIf(entry -> {
                if (desired.contains(entry.getKey())) return false;
                entry.getValue().close();
                return true;
            });
            for (BlockPos emitterPos : desired) {
                // Missing emitters are created without an OpenAL source; ensureSource makes one on
                // the next update or queue.
                Emitter emitter = emitters.computeIfAbsent(emitterPos.immutable(), Emitter::new);
                // The display itself always plays at full local volume.
                emitter.setLocalVolume(emitterPos.equals(pos) ? 1f : state.soundboxVolume(emitterPos));
            }
            // While paused, playback waits for a fresh group prebuffer on resume.
            if (!playing) {
                waitingForGroupPrebuffer = true;
            }
        }
    }

    /**
     * The first length bytes are copied once, and the same chunk is shared by all emitters. A
     * channel count of 1 selects mono and any other count selects stereo. decoderVolume replaces
     * the volume set by apply and becomes the gain factor used on the next tick.
     */
    public void offerPcm16(byte[] pcm, int length, int channels, int sampleRate, float decoderVolume) {
        if (pcm == null || length <= 0) return;
        int format = channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
        AudioChunk chunk = new AudioChunk(Arrays.copyOf(pcm, length), format, sampleRate);
        synchronized (emitters) {
            for (Emitter emitter : emitters.values()) emitter.offer(chunk);
        }
        this.volume = decoderVolume;
    }

    /**
     * Gain and position are refreshed even while paused. Played buffers are drained before
     * refilling so the freed slots can be reused in the same tick. Start and restart run only
     * after the underrun check.
     */
    public void tick() {
        synchronized (emitters) {
            for (Emitter emitter : emitters.values()) emitter.update(volume);
            if (!playing) {
                emitters.values().forEach(Emitter::pause);
                waitingForGroupPrebuffer = true;
                clearPlaybackClock();
                return;
            }
            for (Emitter emitter : emitters.values()) emitter.drainProcessedBuffers();
            for (Emitter emitter : emitters.values()) emitter.queueOpenAlBuffers();
            // One emitter running dry pauses all of them and waits for a fresh group prebuffer, so
            // all outputs stay in step.
            if (emitters.values().stream().anyMatch(Emitter::underrun)) {
                emitters.values().forEach(Emitter::pause);
                waitingForGroupPrebuffer = true;
            }
            if (waitingForGroupPrebuffer && emitters.values().stream().allMatch(Emitter::hasPrebuffer)) {
                emitters.values().forEach(Emitter::play);
                waitingForGroupPrebuffer = false;
            } else if (!waitingForGroupPrebuffer && emitters.values().stream().anyMatch(Emitter::needsRestart)) {
                emitters.values().forEach(Emitter::play);
            }
            updatePlaybackClock();
        }
    }

    /** Buffered audio of the emitter with the least queued PCM. */
    public int bufferedMillis() {
        synchronized (emitters) {
            // Uses the fixed 88_200 bytes per second whatever the chunk format: a minimum of
            // 44_100 bytes gives 44_100 * 1000 / 88_200 = 500 ms. With no emitters the result is
            // 0.
            return emitters.values().stream().mapToInt(Emitter::bufferedBytes).min().orElse(0) * 1000
                    / (44_100 * BYTES_PER_SAMPLE_FRAME);
        }
    }
    /**
     * With no emitters the minimum is 0, so this returns false.
     */
    public boolean shouldThrottleDecoder() { synchronized (emitters) { return emitters.values().stream().mapToInt(Emitter::bufferedBytes).min().orElse(0) >= BACKPRESSURE_BYTES; } }
    /** Returns whether the coordinated multiplexed speaker set has entered its playing state. */
    public boolean playbackStarted() { return !waitingForGroupPrebuffer; }

    /** Approximates the master speaker's playback position between ticks. */
    public long playbackClockMillis() {
        return extrapolateClock(playbackClockMillis, playbackClockNanos, playbackClockRunning, System.nanoTime());
    }

    /** Projects a playback position forward by the time since the snapshot, capped at 250 ms. */
    static long extrapolateClock(long millis, long snapshotNanos, boolean running, long nowNanos) {
        // A paused clock returns its snapshot. A running one adds the elapsed milliseconds,
        // capped: a 10_000 ms snapshot taken 80 ms ago gives 10_080, and one taken 400 ms ago
        // gives 10_250. A negative elapsed time counts as 0.
        if (millis < 0L) return -1L;
        if (!running) return millis;
        long elapsed = Math.max(0L, (nowNanos - snapshotNanos) / 1_000_000L);
        return millis + Math.min(elapsed, 250L);
    }

    /** Convert OpenAL queue and source offsets into stable audio-clock milliseconds. */
    static long pcmPlaybackMillis(long processedBytes, int sampleOffset, int bytesPerFrame, int sampleRate) {
        // Example: 88_200 processed bytes, an offset of 11_025 frames, 2 bytes per frame and
        // 44_100 Hz give (88_200 + 22_050) * 1000 / 88_200 = 1250 ms. The math is done in long to
        // avoid overflow.
        if (bytesPerFrame <= 0 || sampleRate <= 0) return -1L;
        long playedBytes = processedBytes + (long) Math.max(0, sampleOffset) * bytesPerFrame;
        return playedBytes * 1000L / ((long) sampleRate * bytesPerFrame);
    }

    /** Discard queued PCM and return to the shared prebuffer. */
    public void resetBuffers() { synchronized (emitters) { emitters.values().forEach(Emitter::resetBuffers); waitingForGroupPrebuffer = true; clearPlaybackClock(); } }

    @Override public void close() {
        // Set before taking the lock, so a tick that follows sees a stopped state.
        playing = false;
        synchronized (emitters) {
            closeEmitters();
            activeEmitterPositions = Set.of();
        }
    }

    private void closeEmitters() {
        emitters.values().forEach(Emitter::close);
        emitters.clear();
    }

    private void updatePlaybackClock() {
        Emitter emitter = emitters.get(pos);
        // The clock comes only from the display emitter and only after the group has started.
        if (emitter == null || waitingForGroupPrebuffer) {
            clearPlaybackClock();
            return;
        }
        long millis = emitter.playbackMillis();
        if (millis < 0L) {
            clearPlaybackClock();
            return;
        }
        playbackClockMillis = millis;
        playbackClockNanos = System.nanoTime();
        playbackClockRunning = emitter.isPlaying();
    }

    private void clearPlaybackClock() {
        playbackClockRunning = false;
        playbackClockMillis = -1L;
        // The timestamp is refreshed even when cleared, so the next snapshot starts from a current
        // time.
        playbackClockNanos = System.nanoTime();
    }

    // Inverse-distance falloff, cut off at the configured audio range.
    private static float distanceGain(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return 0f;
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        double dx = pos.getX() + .5 - camera.x;
        double dy = pos.getY() + .5 - camera.y;
        double dz = pos.getZ() + .5 - camera.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double max = ModConfigs.CLIENT.audioRange.get();
        if (distance >= max) return 0f;
        
        double reference = ModConfigs.CLIENT.audioReferenceDistance.get();
        double rolloff = ModConfigs.CLIENT.audioRolloffFactor.get();
        // Example: with reference 4 and rolloff 1, a distance of 8 gives 4 / (4 + 1 * 4) = 0.5.
        // Distances within the reference give 1, and distances at or beyond the range gave 0
        // above.
        double gain = distance <= reference ? 1d : reference / (reference + rolloff * (distance - reference));
        return (float) Math.max(0d, Math.min(1d, gain));
    }

    /**
     * Owns one OpenAL source. queued holds chunks not yet handed to OpenAL, and openAlBufferBytes
     * records each OpenAL buffer's size so that played bytes can be counted when buffers are
     * unqueued.
     */
    private static final class Emitter implements AutoCloseable {
        private final BlockPos pos;
        private final Queue<AudioChunk> queued = new ArrayDeque<>();
        private final Map<Integer, Integer> openAlBufferBytes = new HashMap<>();
        /**
         * sourceId 0 means no OpenAL source has been created yet.
         */
        private int queuedPcmBytes, openAlPcmBytes, sourceId;
        private float localVolume = 1f;
        /**
         * Bytes in buffers that have fully played since the last reset; this is the base of
         * playbackMillis.
         */
        private long processedPcmBytes;
        private int sampleRate = 44_100;
        private int bytesPerSampleFrame = BYTES_PER_SAMPLE_FRAME;

        private Emitter(BlockPos pos) { this.pos = pos; }

        private void offer(AudioChunk chunk) {
            queued.add(chunk);
            queuedPcmBytes += chunk.pcm().length;
            // Keep latency bounded by discarding the oldest queued audio.
            while (queuedPcmBytes + openAlPcmBytes > MAX_BUFFER_BYTES && queued.size() > 1) {
                AudioChunk removed = queued.poll();
                if (removed != null) queuedPcmBytes -= removed.pcm().length;
            }
        }

        private void setLocalVolume(float localVolume) {
            this.localVolume = Math.max(0f, Math.min(1f, localVolume));
        }

        private void update(float volume) {
            ensureSource();
            // The final gain multiplies the shared volume, this emitter's local volume and the
            // distance falloff; the position is the block centre.
            float gain = volume * localVolume * distanceGain(pos);
            AL10.alSourcef(sourceId, AL10.AL_GAIN, gain);
            AL10.alSource3f(sourceId, AL10.AL_POSITION, pos.getX() + .5f, pos.getY() + .5f, pos.getZ() + .5f);
        }

        private void drainProcessedBuffers() {
            if (sourceId == 0) return;
            int processed = AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_PROCESSED);
            // Each unqueued buffer moves its size from the in-OpenAL count to the played count and
            // is deleted; an unknown buffer id counts as 0 bytes.
            while (processed-- > 0) {
                int buffer = AL10.alSourceUnqueueBuffers(sourceId);
                int bytes = openAlBufferBytes.getOrDefault(buffer, 0);
                openAlPcmBytes -= bytes;
                processedPcmBytes += bytes;
                openAlBufferBytes.remove(buffer);
                AL10.alDeleteBuffers(buffer);
            }
        }

        private void queueOpenAlBuffers() {
            ensureSource();
            // Each chunk becomes one OpenAL buffer. The last queued chunk sets the sample rate and
            // frame size that playbackMillis uses.
            while (!queued.isEmpty() && AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_QUEUED) < MAX_OPENAL_BUFFERS) {
                AudioChunk chunk = queued.poll();
                queuedPcmBytes -= chunk.pcm().length;
                int buffer = AL10.alGenBuffers();
                ByteBuffer data = BufferUtils.createByteBuffer(chunk.pcm().length);
                data.put(chunk.pcm()).flip();
                AL10.alBufferData(buffer, chunk.format(), data, chunk.sampleRate());
                AL10.alSourceQueueBuffers(sourceId, buffer);
                openAlBufferBytes.put(buffer, chunk.pcm().length);
                openAlPcmBytes += chunk.pcm().length;
                sampleRate = chunk.sampleRate();
                bytesPerSampleFrame = chunk.format() == AL10.AL_FORMAT_STEREO16 ? 4 : 2;
            }
        }

        private boolean hasPrebuffer() { return bufferedBytes() >= PREBUFFER_BYTES; }
        /**
         * For a created source that is not playing, exactly one of underrun and needsRestart
         * holds, split at UNDERRUN_BYTES. A source with id 0 satisfies neither.
         */
        private boolean underrun() { return sourceId != 0 && AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING && bufferedBytes() < UNDERRUN_BYTES; }
        private boolean needsRestart() { return sourceId != 0 && AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING && bufferedBytes() >= UNDERRUN_BYTES; }
        private void play() { ensureSource(); if (AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) AL10.alSourcePlay(sourceId); }
        private void pause() { if (sourceId != 0 && AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING) AL10.alSourcePause(sourceId); }

        private boolean isPlaying() { return sourceId != 0 && AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING; }

        /** Returns the currently audible position for this emitter, where zero is the first queued sample. */
        private long playbackMillis() {
            if (sourceId == 0 || sampleRate <= 0 || bytesPerSampleFrame <= 0) return -1L;
            // AL_SAMPLE_OFFSET is the position within the buffers still queued, so it is added to
            // the bytes already unqueued.
            int sampleOffset = Math.max(0, AL10.alGetSourcei(sourceId, AL11.AL_SAMPLE_OFFSET));
            return pcmPlaybackMillis(processedPcmBytes, sampleOffset, bytesPerSampleFrame, sampleRate);
        }

        private int bufferedBytes() { return Math.max(0, queuedPcmBytes + openAlPcmBytes); }

        private void ensureSource() {
            if (sourceId == 0) {
                sourceId = AL10.alGenSources();
                // distanceGain() already attenuates by distance: OpenAL only places the sound
                AL10.alSourcef(sourceId, AL10.AL_ROLLOFF_FACTOR, 0f);
                // Reference and maximum distance are read from config only when the source is
                // created.
                AL10.alSourcef(sourceId, AL10.AL_REFERENCE_DISTANCE, ModConfigs.CLIENT.audioReferenceDistance.get().floatValue());
                AL10.alSourcef(sourceId, AL10.AL_MAX_DISTANCE, ModConfigs.CLIENT.audioRange.get().floatValue());
            }
        }

        @Override public void close() {
            resetBuffers();
            if (sourceId != 0) { AL10.alDeleteSources(sourceId); sourceId = 0; }
        }

        private void resetBuffers() {
            if (sourceId != 0) {
                // Stopping marks every queued buffer as processed, which lets all of them be
                // unqueued and deleted.
                AL10.alSourceStop(sourceId);
                int queuedBuffers = AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_QUEUED);
                while (queuedBuffers-- > 0) {
                    int buffer = AL10.alSourceUnqueueBuffers(sourceId);
                    openAlBufferBytes.remove(buffer);
                    AL10.alDeleteBuffers(buffer);
                }
            }
            queued.clear();
            queuedPcmBytes = 0;
            openAlPcmBytes = 0;
            // Resets the clock base, so playbackMillis counts from zero again after a reset.
            processedPcmBytes = 0L;
            openAlBufferBytes.clear();
        }
    }

    /**
     * One PCM chunk with its OpenAL format and sample rate.
     */
    private record AudioChunk(byte[] pcm, int format, int sampleRate) {}
}
