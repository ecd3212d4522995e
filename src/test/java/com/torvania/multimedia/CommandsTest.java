/*
 * Drives the rabaksmultimedia command as a player and from the console. Two creative displays are
 * built, a two-by-two wall at the origin that the player faces and a single block at x 20, and
 * both are started by applying PLAY_PAUSE directly. The test then checks status, stop, stopall
 * with a radius, and playlist list and load from a temporary data pack, followed by an
 * out-of-range radius, a console stop and status with the player turned away.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.registry.ModItems;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.PlaybackCommand;
import com.torvania.multimedia.world.PlaybackState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class CommandsTest {
    private static MultimediaBlockEntity at(Game game, int x) {
        return (MultimediaBlockEntity) game.level.getBlockEntity(new BlockPos(x, 0, 0));
    }

    @Test
    void commandsActOnTheDisplayThePlayerLooksAt(@TempDir Path pack) throws IOException {
        Game game = Host.fresh();
        Host.wall(game, ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), 0, 0, 2, 2);
        Host.wall(game, ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), 20, 0, 1, 1);
        MultimediaBlockEntity master = at(game, 0);
        MultimediaBlockEntity far = at(game, 20);
        // PLAY_PAUSE starts a stopped display, as the later playing() checks on the far display
        // show.
        master.applyCommand(PlaybackCommand.PLAY_PAUSE);
        far.applyCommand(PlaybackCommand.PLAY_PAUSE);

        // The command answers for the display the player looks at, the one at the origin, in a
        // single line.
        List<String> status = game.command("rabaksmultimedia status");
        assertEquals(1, status.size());
        assertTrue(status.getFirst().startsWith("master=true, pos=0, 0, 0, masterPos=0, 0, 0, display=2x2"), status.getFirst());
        assertEquals(List.of("Stopped the display at 0, 0, 0"), game.command("rabaksmultimedia stop"));
        assertFalse(master.snapshot().playing());

        master.applyCommand(PlaybackCommand.PLAY_PAUSE);
        // From the player at z 4.5, only the origin display lies within 16 blocks; the display at
        // x 20 is out of range and keeps playing.
        assertEquals(List.of("Stopped 1 displays within 16 blocks"), game.command("rabaksmultimedia stopall 16"));
        assertFalse(master.snapshot().playing());
        assertTrue(far.snapshot().playing());

        // A file under data/tv/playlists/ named party.json gets the id tv:party.
        Path file = pack.resolve("data/tv/playlists/party.json");
        Files.createDirectories(file.getParent());
        // Its entries become the playlist, the first entry becomes the current URL, and loop and
        // volume are carried onto the display.
        Files.writeString(file, "{\"name\": \"Party\", \"entries\": [\"https://a/1.mp4\", \"https://a/2.mp4\"], \"loop\": true, \"volume\": 0.5}");
        try {
            game.reloadResources(List.of(pack));
            assertEquals(List.of("1 playlists: tv:party"), game.command("rabaksmultimedia playlist list"));
            assertEquals(List.of("Loaded playlist Party (2 entries) on the display at 0, 0, 0"),
                    game.command("rabaksmultimedia playlist load tv:party"));
            PlaybackState state = master.snapshot();
            assertEquals(List.of("https://a/1.mp4", "https://a/2.mp4"), state.playlist());
            assertEquals("https://a/1.mp4", state.url());
            assertTrue(state.loop());
            assertEquals(0.5F, state.volume());

            assertEquals(List.of("Unknown playlist: tv:nope"), game.command("rabaksmultimedia playlist load tv:nope"));
            // An id with a space and capitals is rejected as invalid before any lookup.
            assertEquals(List.of("Invalid playlist id: Bad Id"), game.command("rabaksmultimedia playlist load Bad Id"));
        } finally {
            // Reloading with no packs in finally unloads the playlist even when an assertion
            // fails; the next line checks that it is gone.
            game.reloadResources(List.of());
        }
        assertEquals(List.of("No playlists are loaded"), game.command("rabaksmultimedia playlist list"));
        // The radius argument is capped at 512, and the argument parser reports the value that
        // breaks the cap.
        assertEquals(List.of("Integer must not be more than 512, found 600"), game.command("rabaksmultimedia stopall 600"));

        master.applyCommand(PlaybackCommand.PLAY_PAUSE);
        // The same stop from the console still stops the display at the origin.
        assertEquals(List.of("Stopped the display at 0, 0, 0"), game.consoleCommand("rabaksmultimedia stop"));
        assertFalse(master.snapshot().playing());
        // Yaw 0 turns the player away from the wall, so nothing is looked at.
        game.movePlayer(0.5D, 0.0D, 4.5D, 0.0F, 0.0F);
        assertEquals(List.of("Look at a multimedia display"), game.command("rabaksmultimedia status"));
    }
}
