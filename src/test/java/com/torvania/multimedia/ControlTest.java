/*
 * Checks each control on the display's screen from the button to the client. A two-block creative
 * wall and a creative soundbox are placed, and the screen is opened from the slave block. Each
 * press clicks a control, ticks once and asserts that the server's snapshot equals the client's
 * copy in ClientPlaybackManager, so every step proves the change reached the client. The URLs are
 * paths that are never created.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.client.media.ClientPlaybackManager;
import com.torvania.multimedia.registry.ModItems;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.PlaybackState;
import com.torvania.multimedia.world.SoundboxBlockEntity;
import com.torvania.multimedia.world.VideoQuality;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import standin.Game;

class ControlTest {
    private static final BlockPos MASTER = new BlockPos(0, 0, 0);
    private static final String A = "/missing/a.mp4";
    private static final String B = "/missing/b.mp4";
    private static final String C = "/missing/c.mp4";
    private static final String D = "/missing/d.mp4";

    /**
     * share is where along the control the click lands; on the volume slider, 0.25 yields a volume
     * near 0.25.
     */
    private static PlaybackState press(Game game, String key, double share) {
        game.click(key, share);
        game.tick();
        PlaybackState server = ((MultimediaBlockEntity) game.level.getBlockEntity(MASTER)).snapshot();
        PlaybackState client = ClientPlaybackManager.stateFor(MASTER);
        // Both clocks are set to zero before comparing, because the server and client timestamps
        // advance separately while every other field must match.
        assertEquals(server.withClock(0L, server.playing()), client.withClock(0L, client.playing()));
        return server;
    }

    private static PlaybackState press(Game game, String button) {
        return press(game, "button.torvania_multimedia." + button, 0.5D);
    }

    @Test
    void screenControlsChangeTheDisplayAndReachTheClient() {
        Game game = Host.fresh();
        Host.wall(game, ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), 0, 0, 2, 1);
        BlockPos soundbox = new BlockPos(3, 0, 0);
        game.place(ModItems.CREATIVE_SOUNDBOX.get(), soundbox);
        // Uses the slave block; the buttons still act on the master at the origin.
        game.use(new BlockPos(1, 0, 0));

        Host.box(game, 0).setValue(A);
        PlaybackState state = press(game, "apply");
        assertEquals(A, state.url());
        assertTrue(state.playing());
        assertFalse(press(game, "pause").playing());
        assertTrue(press(game, "play").playing());

        // Box 0 is cleared and box 2 takes each URL to add, so the playlist holds only B, C and D,
        // not A.
        Host.box(game, 0).setValue("");
        Host.box(game, 2).setValue(B);
        press(game, "add_url");
        Host.box(game, 2).setValue(C);
        press(game, "add_url");
        Host.box(game, 2).setValue(D);
        state = press(game, "add_url");
        assertEquals(List.of(B, C, D), state.playlist());
        // Each add makes the added entry current, so after the third add the current URL is D.
        assertEquals(D, state.url());
        press(game, "previous");
        // Two steps back from D, at index 2, land on B at index 0, and playback continues.
        state = press(game, "previous");
        assertEquals(B, state.url());
        assertTrue(state.playing());
        state = press(game, "next");
        assertEquals(C, state.url());
        assertTrue(state.playing());
        // The screen's buttons act on the entry the server moved to.
        state = press(game, "move_up");
        // Moving C up swaps it with B, and the current URL follows C rather than staying at index
        // 1.
        assertEquals(List.of(C, B, D), state.playlist());
        assertEquals(C, state.url());

        // Five ticks let the server clock advance, so the toggle below can be checked for carrying
        // the advanced timestamp.
        game.tick(5);
        long clock = ((MultimediaBlockEntity) game.level.getBlockEntity(MASTER)).snapshot().timestampMillis();
        state = press(game, "loop");
        assertTrue(state.loop());
        assertTrue(state.timestampMillis() > clock);
        assertTrue(press(game, "shuffle").shuffle());
        assertTrue(press(game, "audio_only").audioOnly());
        // Quality steps once from AUTO to its successor.
        assertEquals(VideoQuality.AUTO.next(), press(game, "quality").quality());
        // The slider may round, so the test allows 0.05 of slack.
        assertEquals(0.25F, press(game, "screen.torvania_multimedia.volume", 0.25D).volume(), 0.05F);
        // Toggling links the only candidate, and the soundbox records the master it now belongs
        // to.
        assertEquals(List.of(soundbox), press(game, "toggle_soundbox").soundboxes());
        assertEquals(MASTER, ((SoundboxBlockEntity) game.level.getBlockEntity(soundbox)).linkedMasterPos());

        // The player is moved 12 blocks back from the wall, still facing it.
        game.movePlayer(0.5D, 0.0D, 12.5D, 180.0F, 0.0F);
        // From there the pause is expected to have no effect, so the display keeps playing.
        assertTrue(press(game, "pause").playing());
    }
}
