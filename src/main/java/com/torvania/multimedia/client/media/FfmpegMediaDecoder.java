/*
 * Decodes one media source with JavaCV/FFmpeg on daemon threads. start launches a resolver thread,
 * which resolves the URL and then starts a video loop (unless audio-only) and an audio loop
 * (unless muted). The video loop scales and pads frames to a fixed box at 20 fps, paces them
 * against the audio playback clock or the wall clock, and hands RGBA frames to the FrameBuffer.
 * The audio loop feeds mono 44.1 kHz 16-bit PCM to the audio source. seek, setPlaying,
 * setVideoAdjustments and close share atomic flags and positions with the loops, and close live
 * grabbers so a blocked grab ends and the loop restarts or exits.
 */
package com.torvania.multimedia.client.media;

import com.torvania.multimedia.TorvaniaMultimedia;
import com.torvania.multimedia.config.ModConfigs;
import com.torvania.multimedia.world.VideoQuality;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameFilter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

public final class FfmpegMediaDecoder implements AutoCloseable {
    /**
     * Drives the fps filter and the fallback frame timing: each frame counts as 1000 / 20 = 50 ms
     * when timestamps can't be used.
     */
    private static final int TARGET_FPS = 20;
    /**
     * With one channel of 2-byte samples, one second of decoded audio is 44100 × 1 × 2 = 88200
     * bytes, which the audio-only position formula relies on.
     */
    private static final int AUDIO_RATE = 44_100;
    private static final int AUDIO_CHANNELS = 1;
    /**
     * Upper bound on how long the first video frame waits for audio to start; after that, video
     * runs on the wall clock.
     */
    private static final long AUDIO_START_TIMEOUT_MS = 10_000L;

    private final String sourceUrl;
    private final VideoQuality quality;
    private final boolean audioOnly;
    private final boolean videoMuted;
    private final FrameBuffer frames;
    private final MultimediaAudioSource audio;
    private final Consumer<PlaybackStatus> statusConsumer;
    private final BiConsumer<PlaybackStatus, String> errorConsumer;

    /**
     * Only close clears running; playing is toggled by setPlaying and close, and both are polled
     * by every loop.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    private final AtomicBoolean playing = new AtomicBoolean();
    /**
     * The restart flags mark a grabber failure as one caused on purpose (seek, pause, brightness
     * change, close), so the loop restarts quietly instead of retrying or reporting.
     */
    private final AtomicBoolean videoRestartRequested = new AtomicBoolean();
    private final AtomicBoolean audioRestartRequested = new AtomicBoolean();
    /**
     * Set when audio is muted or has failed for good, so video stops waiting on an audio clock
     * that will not advance.
     */
    private final AtomicBoolean audioUnavailable = new AtomicBoolean();

    private final AtomicLong positionMillis = new AtomicLong();
    /**
     * -1 means no explicit start was requested; effectiveStartMillis then falls back to
     * positionMillis.
     */
    private final AtomicLong nextVideoStartMillis = new AtomicLong(-1L);
    private final AtomicLong nextAudioStartMillis = new AtomicLong(-1L);

    private Thread resolverThread;
    private Thread videoThread;
    private Thread audioThread;
    private volatile float brightness;
    private volatile float volume = 1.0f;

    /**
     * Volatile so that seek, pause or close on another thread sees the grabber a loop is blocked
     * on and can close it.
     */
    private volatile FFmpegFrameGrabber videoGrabber;
    private volatile FFmpegFrameGrabber audioGrabber;
    private volatile ResolvedMedia resolved;

    public FfmpegMediaDecoder(String sourceUrl, float brightness, VideoQuality quality,
                              FrameBuffer frames, MultimediaAudioSource audio,
                              Consumer<PlaybackStatus> statusConsumer,
                              BiConsumer<PlaybackStatus, String> errorConsumer) {
        this(sourceUrl, brightness, quality, false, false, frames, audio, statusConsumer, errorConsumer);
    }

    public FfmpegMediaDecoder(String sourceUrl, float brightness, VideoQuality quality,
                              boolean audioOnly, boolean videoMuted, FrameBuffer frames,
                              MultimediaAudioSource audio,
                              Consumer<PlaybackStatus> statusConsumer,
                              BiConsumer<PlaybackStatus, String> errorConsumer) {
        this.sourceUrl = sourceUrl;
        // Null and AUTO both become P480, which matches the mapping in decoderDimensions.
        this.quality = quality == null || quality == VideoQuality.AUTO ? VideoQuality.P480 : quality;
        this.audioOnly = audioOnly;
        this.videoMuted = videoMuted;
        this.brightness = clampBrightness(brightness);
        this.frames = frames;
        this.audio = audio;
        this.statusConsumer = statusConsumer;
        this.errorConsumer = errorConsumer;
    }

    public void start(long timestampMillis, boolean shouldPlay) {
        // The three positions are seeded before any thread starts, so the first run of each loop
        // begins at timestampMillis.
        positionMillis.set(timestampMillis);
        nextVideoStartMillis.set(timestampMillis);
        nextAudioStartMillis.set(timestampMillis);
        playing.set(shouldPlay);
        running.set(true);
        resolverThread = daemon(this::resolveAndStart, "Torvania Multimedia Decoder");
        resolverThread.start();
    }

    private void resolveAndStart() {
        try {
            statusConsumer.accept(PlaybackStatus.RESOLVING);
            // Resolution blocks this thread. The loops start only after resolved is set, so
            // requireResolved succeeds inside them.
            resolved = MediaResolver.resolve(sourceUrl, quality, audioOnly);
            if (!audioOnly) {
                videoThread = daemon(this::videoLoop, "Torvania Multimedia Video Decoder");
                videoThread.start();
            }
            if (!videoMuted) {
                audioThread = daemon(this::audioLoop, "Torvania Multimedia Audio Decoder");
                audioThread.start();
            } else {
                audioUnavailable.set(true);
            }
            // Keeps the resolver thread alive until close clears running, so the finally block
            // closes any grabber still open at shutdown.
            while (running.get()) {
                sleepQuietly(100L);
            }
        } catch (Exception exception) {
            // Failures that come after close has cleared running are expected, and are not
            // reported.
            if (running.get()) {
                reportError("Media decoder", exception);
            }
        } finally {
            closeGrabbers();
        }
    }

    private void videoLoop() {
        while (running.get()) {
            if (!playing.get()) {
                // While paused, no grabber is held open, and PAUSED is re-sent every 40 ms.
                closeVideoGrabber();
                statusConsumer.accept(PlaybackStatus.PAUSED);
                sleepQuietly(40L);
                continue;
            }

            // A new run serves any restart asked for before it
            videoRestartRequested.set(false);
            try {
                // getAndSet consumes the requested start, so a later run with no new request
                // resumes from positionMillis.
                runVideoGrabber(nextVideoStartMillis.getAndSet(-1L));
            } catch (Exception exception) {
                if (!running.get()) {
                    return;
                }
                // A requested restart or a pause explains the failure, so the loop starts over
                // without buffering status or a report.
                if (videoRestartRequested.getAndSet(false) || !playing.get()) {
                    continue;
                }
                // A retry resumes from the last shown position. For live streams,
                // effectiveStartMillis ignores this and uses 0.
                nextVideoStartMillis.set(Math.max(0L, positionMillis.get()));
                statusConsumer.accept(PlaybackStatus.BUFFERING);
                // shouldRetry holds only for live streams. For other media, the error or "Media
                // ended" is reported and this thread ends.
                if (shouldRetry()) {
                    sleepQuietly(500L);
                    continue;
                }
                reportError("Video decoder", exception);
                return;
            }
        }
    }

    private void audioLoop() {
        while (running.get()) {
            if (!playing.get()) {
                closeAudioGrabber();
                sleepQuietly(40L);
                continue;
            }

            audioRestartRequested.set(false);
            try {
                runAudioGrabber(nextAudioStartMillis.getAndSet(-1L));
            } catch (Exception exception) {
                if (!running.get()) {
                    return;
                }
                if (audioRestartRequested.getAndSet(false) || !playing.get()) {
                    continue;
                }
                // Marking audio unavailable before the report lets the video loop stop waiting on
                // the audio clock and keep going on wall time.
                if (!shouldRetry()) {
                    audioUnavailable.set(true);
                }
                // Queued PCM from the failed run is dropped, so the retry doesn't play stale audio
                // ahead of the new position.
                audio.resetBuffers();
                nextAudioStartMillis.set(Math.max(0L, positionMillis.get()));
                statusConsumer.accept(PlaybackStatus.BUFFERING);
                if (shouldRetry()) {
                    sleepQuietly(500L);
                    continue;
                }
                reportError("Audio decoder", exception);
                return;
            }
        }
    }

    private void runVideoGrabber(long requestedStartMillis) throws Exception {
        ResolvedMedia media = requireResolved();
        long startMillis = effectiveStartMillis(media, requestedStartMillis);
        DecoderDimensions dimensions = decoderDimensions(
            quality,
            ModConfigs.CLIENT.maxDecoderWidth.get(),
            ModConfigs.CLIENT.maxDecoderHeight.get()
        );
        int width = dimensions.width();
        int height = dimensions.height();

        statusConsumer.accept(PlaybackStatus.BUFFERING);
        FFmpegFrameGrabber grabber = configureGrabber(media.videoUrl(), media.liveStream());
        grabber.setPixelFormat(avutil.AV_PIX_FMT_RGBA);
        // Published before start() so another thread can close it and break a blocking grabImage.
        videoGrabber = grabber;

        // Per-run timing state. Resetting it each run makes the first frame after a seek or
        // restart set a new sync baseline.
        long frameIndex = 0L;
        long wallStartNanos = 0L;
        long firstVideoTimestampMicros = Long.MIN_VALUE;
        long audioClockBaseMillis = -1L;
        try {
            grabber.start();
            seek(grabber, startMillis, media.liveStream());

            // Filter chain: resample to 20 fps, shrink to fit inside width×height while keeping
            // aspect, then pad centered. For example, a 640×480 source in an 854×480 box stays
            // 640×480 and gets (854−640)/2 = 107 columns of padding on the left.
            String filterExpression = "fps=" + TARGET_FPS
                + ",scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease"
                + ",pad=" + width + ":" + height + ":(ow-iw)/2:(oh-ih)/2"
                + ",format=rgba";

            try (FFmpegFrameFilter filter = new FFmpegFrameFilter(
                filterExpression,
                grabber.getImageWidth(),
                grabber.getImageHeight()
            )) {
                filter.setPixelFormat(avutil.AV_PIX_FMT_RGBA);
                filter.start();

                Frame input;
                // Ends when stopped, paused, or when grabImage returns null at end of stream or
                // after the grabber was closed.
                while (running.get() && playing.get() && (input = grabber.grabImage()) != null) {
                    filter.push(input);
                    Frame output;
                    while ((output = filter.pullImage()) != null) {
                        // The first output frame sets the baseline. It waits for audio first so
                        // the recorded audio clock base is meaningful; if audio never started, the
                        // base can be negative and sync falls back to wall-clock pacing.
                        if (frameIndex == 0L) {
                            if (!videoMuted) {
                                awaitAudioStart();
                            }
                            wallStartNanos = System.nanoTime();
                            firstVideoTimestampMicros = output.timestamp;
                            audioClockBaseMillis = audio.playbackClockMillis();
                        }

                        long videoElapsedMillis = videoElapsedMillis(
                            output.timestamp,
                            firstVideoTimestampMicros,
                            frameIndex
                        );
                        // A dropped frame still advances frameIndex, so the 50 ms fallback timing
                        // of later frames stays right.
                        if (!synchronizeVideoFrame(videoElapsedMillis, audioClockBaseMillis, wallStartNanos)) {
                            frameIndex++;
                            continue;
                        }
                        frames.offer(toRawFrame(output, width, height, brightness));
                        // Live streams leave positionMillis as it is, because their timestamps
                        // don't map to a seekable position.
                        positionMillis.set(media.liveStream()
                            ? positionMillis.get()
                            : startMillis + videoElapsedMillis);
                        statusConsumer.accept(PlaybackStatus.PLAYING);
                        frameIndex++;
                    }
                }
            }
            // Leaving the loop while still meant to play, with no restart asked for, counts as a
            // failure. That sends it through videoLoop's retry or report path, with a message that
            // depends on whether any frame came out.
            if (running.get() && playing.get() && !videoRestartRequested.get()) {
                throw new IOException(frameIndex == 0L ? "No video frames received from JavaCV" : "Media ended");
            }
        } finally {
            closeVideoGrabber();
        }
    }

    private void runAudioGrabber(long requestedStartMillis) throws Exception {
        ResolvedMedia media = requireResolved();
        long startMillis = effectiveStartMillis(media, requestedStartMillis);
        // Audio comes from the separate audio URL when one exists or in audio-only mode; otherwise
        // it is demuxed from the video URL.
        String audioUrl = media.hasSeparateAudio() || audioOnly ? media.audioUrl() : media.videoUrl();
        FFmpegFrameGrabber grabber = configureGrabber(audioUrl, media.liveStream());
        grabber.setAudioChannels(AUDIO_CHANNELS);
        grabber.setSampleRate(AUDIO_RATE);
        grabber.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
        audioGrabber = grabber;

        long sampleBytes = 0L;
        // Cleared at the start of each run so video waits on this run's audio again.
        audioUnavailable.set(false);
        try {
            grabber.start();
            seek(grabber, startMillis, media.liveStream());

            Frame frame;
            while (running.get() && playing.get() && (frame = grabber.grabSamples()) != null) {
                byte[] pcm = pcm16(frame);
                if (pcm.length == 0) {
                    continue;
                }
                sampleBytes += pcm.length;
                audio.offerPcm16(pcm, pcm.length, AUDIO_CHANNELS, AUDIO_RATE, volume);
                if (audioOnly) {
                    // Position comes from the bytes decoded. For example, 441000 bytes × 1000 /
                    // 88200 = 5000 ms after startMillis.
                    positionMillis.set(media.liveStream()
                        ? positionMillis.get()
                        : startMillis + sampleBytes * 1000L / (AUDIO_RATE * AUDIO_CHANNELS * 2L));
                    statusConsumer.accept(PlaybackStatus.PLAYING);
                }
                // Backpressure: decoding pauses in 20 ms steps while the audio source reports
                // enough buffered data.
                while (running.get() && playing.get() && audio.shouldThrottleDecoder()) {
                    sleepQuietly(20L);
                }
            }
            if (running.get() && playing.get() && !audioRestartRequested.get()) {
                throw new IOException(sampleBytes == 0L ? "No audio samples received from JavaCV" : "Audio stream ended");
            }
        } finally {
            closeAudioGrabber();
        }
    }

    /**
     * Both grabbers get the same HTTP reconnect and read-timeout options. Live streams also get a
     * playlist start index.
     */
    private static FFmpegFrameGrabber configureGrabber(String url, boolean liveStream) {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(url);
        grabber.setOption("user_agent", "Mozilla/5.0");
        grabber.setOption("rw_timeout", "30000000");
        grabber.setOption("reconnect", "1");
        grabber.setOption("reconnect_streamed", "1");
        grabber.setOption("reconnect_at_eof", "1");
        grabber.setOption("reconnect_on_network_error", "1");
        grabber.setOption("reconnect_on_http_error", "4xx,5xx");
        grabber.setOption("reconnect_delay_max", "10");
        if (liveStream) {
            grabber.setOption("live_start_index", "-3");
        }
        return grabber;
    }

    private static void seek(FFmpegFrameGrabber grabber, long startMillis, boolean liveStream) throws Exception {
        // Seeking is skipped at 0 and for live streams. setTimestamp takes microseconds, so 1500
        // ms becomes 1500000.
        if (startMillis > 0L && !liveStream) {
            grabber.setTimestamp(startMillis * 1000L, true);
        }
    }

    private static FrameBuffer.RawFrame toRawFrame(Frame frame, int width, int height, float brightness) throws IOException {
        // Only frames whose first image plane is a ByteBuffer are accepted. The filter's rgba
        // format is expected to produce that.
        if (frame.image == null || frame.image.length == 0 || !(frame.image[0] instanceof ByteBuffer source)) {
            throw new IOException("JavaCV returned an unsupported video frame");
        }
        // Copying from a duplicate leaves the frame's own buffer position untouched.
        ByteBuffer pixels = source.duplicate();
        byte[] rgba = new byte[width * height * 4];
        // The stride can exceed width × 4, so each row is copied separately at y × stride, and any
        // padding bytes are skipped. The magnitude is used if the stride is negative.
        int stride = Math.abs(frame.imageStride);
        int rowBytes = width * 4;
        for (int y = 0; y < height; y++) {
            pixels.position(y * stride);
            pixels.get(rgba, y * rowBytes, rowBytes);
        }
        applyBrightness(rgba, brightness);
        return new FrameBuffer.RawFrame(rgba, width, height);
    }

    static void applyBrightness(byte[] rgba, float brightness) {
        // Brightness −1..1 maps to an offset of −255..255. For example, 0.2 rounds to 51, which is
        // added to R, G and B and clamped to 0..255; alpha is untouched.
        int offset = Math.round(clampBrightness(brightness) * 255.0f);
        if (offset == 0) {
            return;
        }
        // The index + 3 bound stops before a trailing partial pixel.
        for (int index = 0; index + 3 < rgba.length; index += 4) {
            rgba[index] = (byte) clampColor((rgba[index] & 0xFF) + offset);
            rgba[index + 1] = (byte) clampColor((rgba[index + 1] & 0xFF) + offset);
            rgba[index + 2] = (byte) clampColor((rgba[index + 2] & 0xFF) + offset);
        }
    }

    static DecoderDimensions decoderDimensions(VideoQuality quality, int maxWidth, int maxHeight) {
        VideoQuality effective = quality == null || quality == VideoQuality.AUTO ? VideoQuality.P480 : quality;
        // The scale is capped at 1, so the output never upscales. For example, 1280×720 with caps
        // 640×640 gives min(0.5, 0.888) = 0.5, so 640×360. Each side is at least 2.
        double scale = Math.min(1.0D, Math.min(
            (double) maxWidth / effective.width(),
            (double) maxHeight / effective.height()
        ));
        int width = Math.max(2, (int) Math.floor(effective.width() * scale));
        int height = Math.max(2, (int) Math.floor(effective.height() * scale));
        return new DecoderDimensions(width, height);
    }

    record DecoderDimensions(int width, int height) {
    }

    private static int clampColor(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private static byte[] pcm16(Frame frame) throws IOException {
        // An empty array means nothing to play, and runAudioGrabber skips it.
        if (frame.samples == null || frame.samples.length == 0) {
            return new byte[0];
        }
        Buffer samples = frame.samples[0];
        // Short samples are written out as little-endian bytes. Byte samples are copied as they
        // are, through a duplicate so the source position doesn't move.
        if (samples instanceof ShortBuffer source) {
            ShortBuffer shorts = source.duplicate();
            ByteBuffer bytes = ByteBuffer.allocate(shorts.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN);
            while (shorts.hasRemaining()) {
                bytes.putShort(shorts.get());
            }
            return bytes.array();
        }
        if (samples instanceof ByteBuffer byteSource) {
            ByteBuffer bytes = byteSource.duplicate();
            byte[] pcm = new byte[bytes.remaining()];
            bytes.get(pcm);
            return pcm;
        }
        throw new IOException("JavaCV returned unsupported audio samples: " + samples.getClass().getSimpleName());
    }

    private ResolvedMedia requireResolved() throws IOException {
        if (resolved == null) {
            throw new IOException("Media is not resolved yet");
        }
        return resolved;
    }

    private long effectiveStartMillis(ResolvedMedia media, long requestedStartMillis) {
        // Live streams always start at 0. Otherwise the requested start is used, or the current
        // position when none was requested, and the result is clamped at 0.
        return media.liveStream()
            ? 0L
            : Math.max(0L, requestedStartMillis >= 0L ? requestedStartMillis : positionMillis.get());
    }

    private boolean shouldRetry() {
        // Retrying is limited to live streams that are still running and playing.
        return running.get() && playing.get() && resolved != null && resolved.liveStream();
    }

    /**
     * Polls every 5 ms until audio has started with a non-negative clock, audio is unavailable,
     * playback stops or pauses, or 10 s pass. A timeout returns normally.
     */
    private void awaitAudioStart() throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(AUDIO_START_TIMEOUT_MS);
        while (shouldWaitForAudio(
            running.get(),
            playing.get(),
            audio.playbackStarted() && audio.playbackClockMillis() >= 0L,
            audioUnavailable.get(),
            System.nanoTime() < deadline
        )) {
            Thread.sleep(5L);
        }
    }

    private boolean synchronizeVideoFrame(
        long videoElapsedMillis,
        long audioClockBaseMillis,
        long wallStartNanos
    ) throws InterruptedException {
        // With an audio baseline, the video's elapsed time is compared to the audio's elapsed time
        // since that baseline. DROP skips the frame, SHOW presents it at once, and any other
        // decision waits 2 ms and asks again.
        if (audioClockBaseMillis >= 0L) {
            while (running.get() && playing.get() && !videoRestartRequested.get()) {
                long audioClock = audio.playbackClockMillis();
                // An audio clock below the baseline means audio hasn't caught up yet. The loop
                // waits, unless audio is unavailable, in which case it falls through to wall
                // pacing.
                if (audioClock < audioClockBaseMillis) {
                    if (audioUnavailable.get()) {
                        break;
                    }
                    Thread.sleep(5L);
                    continue;
                }
                AudioVideoSynchronizer.Decision decision = AudioVideoSynchronizer.decide(
                    videoElapsedMillis,
                    audioClock - audioClockBaseMillis
                );
                if (decision == AudioVideoSynchronizer.Decision.DROP) {
                    return false;
                }
                if (decision == AudioVideoSynchronizer.Decision.SHOW) {
                    return true;
                }
                Thread.sleep(2L);
            }
        }
        // Reached when there is no audio baseline, audio broke off, or the loop exited on a flag.
        // A stopped or paused decoder drops the frame; otherwise the frame is paced against the
        // wall clock.
        if (!running.get() || !playing.get()) {
            return false;
        }
        paceUntil(wallStartNanos, videoElapsedMillis);
        return true;
    }

    static long videoElapsedMillis(long timestampMicros, long firstTimestampMicros, long frameIndex) {
        // Uses real timestamps when they exist and don't run backwards. For example, a first frame
        // at 2000000 µs and this one at 2500000 µs give 500 ms. Otherwise it counts frames, so
        // frame 7 gives 350 ms.
        if (firstTimestampMicros == Long.MIN_VALUE || timestampMicros < firstTimestampMicros) {
            return frameIndex * 1000L / TARGET_FPS;
        }
        return (timestampMicros - firstTimestampMicros) / 1000L;
    }

    static boolean shouldWaitForAudio(
        boolean running,
        boolean playing,
        boolean audioStarted,
        boolean audioUnavailable,
        boolean beforeDeadline
    ) {
        // Waiting continues only while all five conditions hold; any one of them ends it.
        return running && playing && !audioStarted && !audioUnavailable && beforeDeadline;
    }

    private void reportError(String component, Exception exception) {
        // Falls back to the exception's class name when the message is null, so the consumer
        // always gets some text.
        String message = exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
        errorConsumer.accept(PlaybackStatus.ERROR, message);
        TorvaniaMultimedia.LOGGER.warn("{} stopped for '{}': {}", component, sourceUrl, message);
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void paceUntil(long wallStartNanos, long elapsedMillis) throws InterruptedException {
        long targetNanos = wallStartNanos + TimeUnit.MILLISECONDS.toNanos(elapsedMillis);
        // Frames that are already late are not delayed at all; only early frames sleep.
        long remainingNanos = targetNanos - System.nanoTime();
        if (remainingNanos > 0L) {
            TimeUnit.NANOSECONDS.sleep(remainingNanos);
        }
    }

    /**
     * Restores the interrupt flag rather than throwing. Loops go on to check running, so
     * interrupts from close end them.
     */
    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sets every position, flags both restarts and drops queued audio, then closes the grabbers.
     * Each loop's blocked grab ends, and the next run starts at the new position.
     */
    public void seek(long timestampMillis) {
        long startMillis = Math.max(0L, timestampMillis);
        positionMillis.set(startMillis);
        nextVideoStartMillis.set(startMillis);
        nextAudioStartMillis.set(startMillis);
        videoRestartRequested.set(true);
        audioRestartRequested.set(true);
        audio.resetBuffers();
        closeGrabbers();
    }

    /**
     * Only shifts the reported position. A later run with no explicit start resumes from the
     * shifted value.
     */
    public void nudgeClock(long deltaMillis) {
        positionMillis.addAndGet(deltaMillis);
    }

    public long positionMillis() {
        return positionMillis.get();
    }

    /**
     * Restarts only the video side, from the current position; audio keeps running.
     */
    public void setVideoAdjustments(float nextBrightness) {
        brightness = clampBrightness(nextBrightness);
        nextVideoStartMillis.set(Math.max(0L, positionMillis.get()));
        videoRestartRequested.set(true);
        closeVideoGrabber();
    }

    public void setPlaying(boolean value) {
        this.playing.set(value);
        // Pausing closes the grabbers to end blocked reads. Resuming only sets the flag; each loop
        // notices within its 40 ms poll and resumes from positionMillis.
        if (!value) {
            videoRestartRequested.set(true);
            audioRestartRequested.set(true);
            closeGrabbers();
        }
    }

    public void setVolume(float value) {
        // Not clamped here. Each offerPcm16 call reads the current value, so the change applies
        // from the next decoded chunk.
        volume = value;
    }

    private static float clampBrightness(float value) {
        return Math.max(-1.0f, Math.min(1.0f, value));
    }

    private void closeGrabbers() {
        closeVideoGrabber();
        closeAudioGrabber();
    }

    private void closeVideoGrabber() {
        // The field is cleared before closing, so a later close call on this field finds null and
        // closeQuietly skips it.
        FFmpegFrameGrabber grabber = videoGrabber;
        videoGrabber = null;
        closeQuietly(grabber);
    }

    private void closeAudioGrabber() {
        FFmpegFrameGrabber grabber = audioGrabber;
        audioGrabber = null;
        closeQuietly(grabber);
    }

    private static void closeQuietly(FFmpegFrameGrabber grabber) {
        if (grabber != null) {
            try {
                grabber.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void close() {
        // The flags are set before the grabbers close, so the failures this causes in the loops
        // are treated as shutdown. The interrupts then wake threads that are sleeping or waiting.
        running.set(false);
        playing.set(false);
        videoRestartRequested.set(true);
        audioRestartRequested.set(true);
        closeGrabbers();
        if (resolverThread != null) {
            resolverThread.interrupt();
        }
        if (videoThread != null) {
            videoThread.interrupt();
        }
        if (audioThread != null) {
            audioThread.interrupt();
        }
    }
}
