/*
 * Tests playback on the client from end to end against a real media file. Each test writes a short
 * red clip with a sine tone into a temporary directory and places a two-block creative display
 * with its master at the origin. It then types the file's path into the screen and presses apply,
 * and ticks the game in real time while polling ClientPlaybackManager for buffered audio, uploaded
 * frames and status. The cases cover first playback and pause, restarting from zero, pause and
 * play inside one tick, and how the end is reported in the video-only and audio-only modes.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.client.media.ClientPlaybackManager;
import com.torvania.multimedia.client.media.PlaybackStatus;
import com.torvania.multimedia.registry.ModItems;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class ClientPlaybackTest {
    private static final int RATE = 44_100;
    private static final BlockPos MASTER = new BlockPos(0, 0, 0);

    /**
     * Writes at 20 frames a second, so the clip lasts frames / 20 seconds: 800 frames give 40 s,
     * which outlasts every wait below, and 60 frames give 3 s.
     */
    private static Path redVideoWithTone(Path dir, int frames) throws Exception {
        Path file = dir.resolve("red.mp4");
        // The last argument is the audio channel count, so the tone is mono at 320 by 180 pixels.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file.toString(), 320, 180, 1)) {
            recorder.setFormat("mp4");
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            recorder.setFrameRate(20);
            recorder.setSampleRate(RATE);
            recorder.start();
            // A three-channel byte frame stores pixels in BGR order, so starting at index 2 and
            // stepping by 3 sets only the red byte of each pixel to 255.
            Frame frame = new Frame(320, 180, Frame.DEPTH_UBYTE, 3);
            ByteBuffer bgr = (ByteBuffer) frame.image[0];
            for (int i = 2; i < bgr.capacity(); i += 3) {
                bgr.put(i, (byte) 255);
            }
            // One video frame's worth of samples: 44 100 / 20 = 2 205, or 50 ms of audio.
            short[] tone = new short[RATE / 20];
            for (int n = 0; n < frames; n++) {
                for (int i = 0; i < tone.length; i++) {
                    // The phase uses the absolute sample index n * 2 205 + i, so the 440 Hz sine
                    // carries on across chunks without a jump, at an amplitude of 8 000 out of 32
                    // 767.
                    tone[i] = (short) (8_000 * Math.sin(2 * Math.PI * 440 * (n * tone.length + i) / RATE));
                }
                // Each picture is followed by its own 2 205 samples, which keeps the two streams
                // the same length frame by frame.
                recorder.record(frame);
                recorder.recordSamples(RATE, 1, ShortBuffer.wrap(tone));
            }
        }
        return file;
    }

    /**
     * Uses a 15 s default, long enough for the decoder to start on a slow machine.
     */
    private static boolean tickUntil(Game game, BooleanSupplier condition) throws InterruptedException {
        return tickUntil(game, 15_000L, condition);
    }

    // Ticks at the game's own pace (20 a second) until the condition holds or the time is up.
    private static boolean tickUntil(Game game, long millis, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked only after a tick, so a condition that is already true still
        // costs one tick. The loop returns false once the deadline passes, which lets callers pass
        // a condition that never holds as a fixed wait in real time.
        for (long end = System.nanoTime() + millis * 1_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
            game.tick();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private static boolean showsRed(Game game, BlockPos master) {
        // Samples the centre pixel of the display's dynamic texture.
        var pixels = ((DynamicTexture) game.client.getTextureManager().getTexture(ClientPlaybackManager.textureFor(master))).getPixels();
        int abgr = pixels.getPixelRGBA(pixels.getWidth() / 2, pixels.getHeight() / 2);
        // The packed value is read as ABGR, so the lowest byte is red, the next green and the next
        // blue. Demanding red above 200 and the others below 60 leaves room for colour loss in the
        // MPEG-4 encoding.
        return (abgr & 0xFF) > 200 && (abgr >> 8 & 0xFF) < 60 && (abgr >> 16 & 0xFF) < 60;
    }

    // A creative display whose screen, after the given buttons, was told to play the video.
    private static Game playing(Path video, String... buttons) throws Exception {
        // A two-by-one wall with its master at the origin, whose screen is opened by using the
        // master.
        Game game = Host.fresh();
        Host.wall(game, ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), 0, 0, 2, 1);
        game.use(MASTER);
        for (String button : buttons) {
            game.click("button.torvania_multimedia." + button);
        }
        // The first text box is the URL field that apply reads.
        Host.box(game, 0).setValue(video.toString());
        game.click("button.torvania_multimedia.apply");
        return game;
    }

    @Test
    void aDirectLinkSetOnTheScreenPlaysItsPicturesAndSoundAndPauses(@TempDir Path dir) throws Exception {
        Game game = playing(redVideoWithTone(dir, 800));

        // A one-element array so the lambda can set it. Once any buffered audio has been seen, it
        // stays true even if the buffer later drains.
        boolean[] heard = {false};
        boolean played = tickUntil(game, () -> {
            heard[0] |= ClientPlaybackManager.audioBufferMillis(MASTER) > 0;
            // All four checks must hold in the same tick: audio was heard, the texture is red, at
            // least one frame was uploaded, and the screen shows a line starting with "Playing |".
            return heard[0] && showsRed(game, MASTER) && ClientPlaybackManager.uploadedFrameCount(MASTER) > 0
                    && game.screenText().stream().anyMatch(line -> line.startsWith("Playing |"));
        });
        // The message supplier runs only on failure and reports status, message, audio and frame
        // count to show which check failed.
        assertTrue(played, () -> ClientPlaybackManager.statusFor(MASTER) + " " + ClientPlaybackManager.statusMessageFor(MASTER)
                + " heard=" + heard[0] + " frames=" + ClientPlaybackManager.uploadedFrameCount(MASTER));

        game.click("button.torvania_multimedia.pause");
        // The wait result is ignored so that the following assertEquals reports the actual status
        // on a timeout.
        tickUntil(game, () -> ClientPlaybackManager.statusFor(MASTER) == PlaybackStatus.PAUSED);
        assertEquals(PlaybackStatus.PAUSED, ClientPlaybackManager.statusFor(MASTER));
    }

    @Test
    void restartingKeepsThePicturesComing(@TempDir Path dir) throws Exception {
        Game game = playing(redVideoWithTone(dir, 800));
        assertTrue(tickUntil(game, () -> ClientPlaybackManager.uploadedFrameCount(MASTER) > 0));
        // Lets the clip play for 4 s, so the restart happens well past the start.
        tickUntil(game, 4_000L, () -> false);

        game.click("button.torvania_multimedia.seek_zero");
        // Read right after the click, so only frames uploaded after the restart count.
        long frames = ClientPlaybackManager.uploadedFrameCount(MASTER);
        // More than 20 new frames in 3 s is at least one second of pictures at 20 fps, so the
        // check fails if decoding stalls after the restart.
        assertTrue(tickUntil(game, 3_000L, () -> ClientPlaybackManager.uploadedFrameCount(MASTER) > frames + 20),
                () -> "frames after restart: " + (ClientPlaybackManager.uploadedFrameCount(MASTER) - frames));
    }

    @Test
    void pauseAndPlayWithinOneTickKeepPlaying(@TempDir Path dir) throws Exception {
        Game game = playing(redVideoWithTone(dir, 800));
        assertTrue(tickUntil(game, () -> ClientPlaybackManager.uploadedFrameCount(MASTER) > 0));
        // Pause and play are clicked back to back with no tick between them, so both reach the
        // display within a single tick, three times over.
        for (int round = 0; round < 3; round++) {
            game.click("button.torvania_multimedia.pause");
            game.click("button.torvania_multimedia.play");
            tickUntil(game, 500L, () -> false);
        }
        // A further 2 s lets any delayed reaction to the paired clicks show before the status is
        // checked.
        tickUntil(game, 2_000L, () -> false);
        assertEquals(PlaybackStatus.PLAYING, ClientPlaybackManager.statusFor(MASTER), () -> ClientPlaybackManager.statusMessageFor(MASTER));
    }

    @Test
    void mediaPausedAndResumedStillReportsItsEnd(@TempDir Path dir) throws Exception {
        // The 3 s clip ends within the 10 s wait below, even after the 500 ms pause.
        Path video = redVideoWithTone(dir, 60);
        for (String mode : List.of("video_only", "audio_only")) {
            // Each mode gets its own game, because playing() starts from an empty world; the mode
            // button is clicked before apply.
            Game game = playing(video, mode);
            assertTrue(tickUntil(game, () -> ClientPlaybackManager.statusFor(MASTER) == PlaybackStatus.PLAYING));
            game.click("button.torvania_multimedia.pause");
            tickUntil(game, 500L, () -> false);
            game.click("button.torvania_multimedia.play");
            // The end of the media is reported as the ERROR status.
            assertTrue(tickUntil(game, 10_000L, () -> ClientPlaybackManager.statusFor(MASTER) == PlaybackStatus.ERROR), mode);
            // The expected message depends on the mode: "Media ended" with pictures, "Audio stream
            // ended" without them.
            assertEquals(mode.equals("video_only") ? "Media ended" : "Audio stream ended", ClientPlaybackManager.statusMessageFor(MASTER));
        }
    }
}
