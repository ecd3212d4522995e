/*
 * Saves and reloads the world, then checks that the display and the soundbox come back as new
 * objects with the same state. That covers the full playback record, the slave's role, the
 * soundbox link, its volume and enabled setting, and the energy it holds.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.torvania.multimedia.registry.ModItems;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.PlaybackState;
import com.torvania.multimedia.world.SoundboxBlockEntity;
import com.torvania.multimedia.world.VideoQuality;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

import standin.Game;

class PersistenceTest {
    private static final BlockPos MASTER = new BlockPos(0, 0, 0);
    private static final BlockPos SOUNDBOX = new BlockPos(3, 0, 0);

    @Test
    void displayAndSoundboxStateSurviveSaveAndLoad() {
        Game game = Host.fresh();
        Host.wall(game, ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), 0, 0, 2, 1);
        game.place(ModItems.SOUNDBOX.get(), SOUNDBOX);
        // With simulate set to false, the 1234 units are really stored in the soundbox.
        game.level.getCapability(Capabilities.EnergyStorage.BLOCK, SOUNDBOX, null).receiveEnergy(1234, false);
        MultimediaBlockEntity display = (MultimediaBlockEntity) game.level.getBlockEntity(MASTER);
        // The soundbox volume and enabled lists are passed empty.
        display.applyConfig(new PlaybackState("https://a/2.mp4", List.of("https://a/1.mp4", "https://a/2.mp4"),
                1, true, 5000L, true, true, 0.4F, -0.3F, VideoQuality.P720, true, false, MASTER, 2, 1,
                List.of(SOUNDBOX), List.of(), List.of()));
        SoundboxBlockEntity soundbox = (SoundboxBlockEntity) game.level.getBlockEntity(SOUNDBOX);
        // Once the soundbox has its own settings, the display's snapshot reports them as one entry
        // per linked soundbox, as the next assertion shows.
        soundbox.applySettings(false, 0.25F);
        PlaybackState saved = display.snapshot();
        assertEquals(List.of(false), saved.soundboxEnabled());

        game.saveAndReload();

        MultimediaBlockEntity loaded = (MultimediaBlockEntity) game.level.getBlockEntity(MASTER);
        assertNotSame(display, loaded);
        // The whole record is compared field by field against the copy taken before saving.
        assertEquals(saved, loaded.snapshot());
        // The block at x 1 comes back as a slave, so the display is not re-formed from scratch.
        assertFalse(((MultimediaBlockEntity) game.level.getBlockEntity(new BlockPos(1, 0, 0))).isMaster());
        SoundboxBlockEntity loadedSoundbox = (SoundboxBlockEntity) game.level.getBlockEntity(SOUNDBOX);
        assertNotSame(soundbox, loadedSoundbox);
        assertEquals(MASTER, loadedSoundbox.linkedMasterPos());
        assertEquals(0.25F, loadedSoundbox.volume());
        assertFalse(loadedSoundbox.configuredEnabled());
        // The 1234 energy units are still stored after the reload.
        assertEquals(1234, loadedSoundbox.energyStorage().getEnergyStored());
    }
}
