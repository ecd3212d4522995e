/*
 * Works a display and a soundbox through their screens, ticks and block breaking, checking after
 * each step that the client's copy of the display state matches the server's. A linked soundbox
 * pays energy each tick and counts as enabled only while it can pay. Its own screen sets its
 * volume and switches it off, and breaking it unlinks it. Screens stay open over ticks until the
 * player walks away.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.client.gui.MultimediaScreen;
import com.torvania.multimedia.client.gui.SoundboxScreen;
import com.torvania.multimedia.client.media.ClientPlaybackManager;
import com.torvania.multimedia.registry.ModItems;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.PlaybackState;
import com.torvania.multimedia.world.SoundboxBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

import standin.Game;

class SoundboxTest {
    private static final BlockPos DISPLAY = new BlockPos(0, 0, 0);
    private static final BlockPos BOX = new BlockPos(2, 0, 0);

    /**
     * Every later assertion through this helper also checks that ClientPlaybackManager holds the
     * same soundbox list, enabled flags and volumes as the server.
     */
    private static PlaybackState display(Game game) {
        PlaybackState server = ((MultimediaBlockEntity) game.level.getBlockEntity(DISPLAY)).snapshot();
        assertEquals(server.soundboxes(), ClientPlaybackManager.stateFor(DISPLAY).soundboxes());
        assertEquals(server.soundboxEnabled(), ClientPlaybackManager.stateFor(DISPLAY).soundboxEnabled());
        assertEquals(server.soundboxVolumes(), ClientPlaybackManager.stateFor(DISPLAY).soundboxVolumes());
        return server;
    }

    @Test
    void linkedSoundboxIsSetFromItsScreenDrawsEnergyAndUnlinksWhenBroken() {
        Game game = Host.fresh();
        game.place(ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), DISPLAY);
        game.place(ModItems.SOUNDBOX.get(), BOX);
        game.use(DISPLAY);
        Host.box(game, 0).setValue("/missing/a.mp4");
        game.click("button.torvania_multimedia.apply");
        game.click("button.torvania_multimedia.toggle_soundbox");
        game.tick();
        SoundboxBlockEntity soundbox = (SoundboxBlockEntity) game.level.getBlockEntity(BOX);
        assertEquals(DISPLAY, soundbox.linkedMasterPos());
        assertEquals(List.of(BOX), display(game).soundboxes());
        // Linked but with an empty store, the soundbox reads as disabled.
        assertFalse(display(game).soundboxEnabled(BOX));

        game.level.getCapability(Capabilities.EnergyStorage.BLOCK, BOX, null).receiveEnergy(25, false);
        game.tick();
        // 25 in and 15 left after a tick means one tick costs 10; two more ticks leave 5, too
        // little for another tick, so it turns disabled.
        assertEquals(15, soundbox.energyStorage().getEnergyStored());
        assertTrue(display(game).soundboxEnabled(BOX));
        game.tick(2);
        assertEquals(5, soundbox.energyStorage().getEnergyStored());
        assertFalse(display(game).soundboxEnabled(BOX));

        game.level.getCapability(Capabilities.EnergyStorage.BLOCK, BOX, null).receiveEnergy(1000, false);
        game.use(BOX);
        assertInstanceOf(SoundboxScreen.class, game.client.screen);
        // The soundbox screen shows the position of its linked display, the origin.
        assertTrue(game.screenText().stream().anyMatch(line -> line.contains("0, 0, 0")));
        game.click("screen.torvania_multimedia.soundbox_volume", 0.5D);
        game.tick();
        // A click at 0.5 on the volume slider is expected to give 0.5 within 0.05.
        assertEquals(0.5F, soundbox.volume(), 0.05F);
        assertEquals(soundbox.volume(), display(game).soundboxVolume(BOX));
        assertTrue(display(game).soundboxEnabled(BOX));
        game.click("button.torvania_multimedia.soundbox_toggle");
        game.tick();
        int stored = soundbox.energyStorage().getEnergyStored();
        game.tick(3);
        assertFalse(soundbox.configuredEnabled());
        assertFalse(display(game).soundboxEnabled(BOX));
        // Once it is switched off on its own screen, the soundbox draws nothing over three ticks,
        // and the display also reports it disabled.
        assertEquals(stored, soundbox.energyStorage().getEnergyStored());

        game.breakBlock(BOX);
        game.tick();
        assertEquals(List.of(), display(game).soundboxes());
    }

    @Test
    void creativeScreensStayOpenOverTicks() {
        Game game = Host.fresh();
        game.place(ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), DISPLAY);
        game.place(ModItems.CREATIVE_SOUNDBOX.get(), BOX);
        game.use(DISPLAY);
        game.tick(2);
        assertInstanceOf(MultimediaScreen.class, game.client.screen);
        game.use(BOX);
        game.tick(2);
        assertInstanceOf(SoundboxScreen.class, game.client.screen);
        game.movePlayer(0.5D, 0.0D, 12.5D, 180.0F, 0.0F);
        game.tick();
        // Two ticks in place kept each screen open; moving to z = 12.5 closes it within one tick.
        assertNull(game.client.screen);
    }
}
