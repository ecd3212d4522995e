/*
 * Ticks a server world holding display walls and checks playback and energy on the master block
 * entity at the origin. While it plays, each tick moves the snapshot timestamp on by 50 ms and
 * keeps LIT set on the wall's blocks. Playback stops when stored energy cannot pay for a tick, and
 * it pauses while the player is out of the sync radius or is a spectator, then resumes when that
 * ends. Energy offered to any block of a wall fills one store, soundboxes keep their own, and
 * creative displays take none.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.config.ModConfigs;
import com.torvania.multimedia.registry.ModItems;
import com.torvania.multimedia.world.MultimediaBlock;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.PlaybackCommand;
import com.torvania.multimedia.world.SoundboxBlockEntity;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

import standin.Game;

class ServerPlaybackTest {
    private static IEnergyStorage energy(Game game, BlockPos pos) {
        return game.level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
    }

    /**
     * Reads LIT at x = 0 and 1 on y = 0, so it fits only the walls of the first two tests.
     */
    private static void assertPlaying(Game game, MultimediaBlockEntity master, boolean playing, long millis) {
        assertEquals(playing, master.snapshot().playing());
        assertEquals(millis, master.snapshot().timestampMillis());
        for (int x = 0; x < 2; x++) {
            assertEquals(playing, game.level.getBlockState(new BlockPos(x, 0, 0)).getValue(MultimediaBlock.LIT));
        }
    }

    @Test
    void aPlayingDisplayDrawsEnergyEachTickAndStopsWhenItRunsOut() {
        Game game = Host.fresh();
        Host.wall(game, Host.display(), 0, 0, 2, 1);
        MultimediaBlockEntity master = (MultimediaBlockEntity) game.level.getBlockEntity(BlockPos.ZERO);
        int perTick = 2 * ModConfigs.SERVER.multimediaEnergyPerBlockTick.get();
        // Offers 2.5 ticks' worth through the block at x = 1: with perTick = 20 that is 50,
        // leaving 30 after the first tick and 10 after the second.
        energy(game, new BlockPos(1, 0, 0)).receiveEnergy(2 * perTick + perTick / 2, false);

        master.applyCommand(PlaybackCommand.PLAY_PAUSE);
        for (int tick = 1; tick <= 2; tick++) {
            game.tick();
            assertPlaying(game, master, true, 50L * tick);
            assertEquals((2 - tick) * perTick + perTick / 2, master.energyStored());
        }
        // Half a tick's energy cannot pay for the third tick, so playback stops with the timestamp
        // held at 100 ms and the remainder left undrawn.
        game.tick();
        assertPlaying(game, master, false, 100L);
        assertEquals(perTick / 2, master.energyStored());
    }

    @Test
    void playbackPausesWithNoPlayerInRangeAndCreativeDisplaysNeedNoEnergy() {
        Game game = Host.fresh();
        Host.wall(game, ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), 0, 0, 2, 1);
        MultimediaBlockEntity master = (MultimediaBlockEntity) game.level.getBlockEntity(BlockPos.ZERO);
        try {
            // With radius 8, the later player position at z = 12.5 is out of range and z = 4.5 is
            // in range.
            ModConfigs.SERVER.syncRadiusBlocks.set(8);
            master.applyCommand(PlaybackCommand.PLAY_PAUSE);
            game.tick(2);
            assertPlaying(game, master, true, 100L);

            game.movePlayer(0.5D, 0.0D, 12.5D, 180.0F, 0.0F);
            game.tick(2);
            assertPlaying(game, master, false, 100L);
            game.movePlayer(0.5D, 0.0D, 4.5D, 180.0F, 0.0F);
            game.tick();
            // The paused ticks added nothing, so one tick back in range goes from 100 to 150.
            assertPlaying(game, master, true, 150L);

            game.player.setSpectator(true);
            game.tick();
            assertPlaying(game, master, false, 150L);
            game.player.setSpectator(false);
            game.tick();
            assertPlaying(game, master, true, 200L);
        } finally {
            game.player.setSpectator(false);
            // ModConfigs.SERVER is static, so the radius is put back in finally for later tests.
            ModConfigs.SERVER.syncRadiusBlocks.set(ModConfigs.SERVER.syncRadiusBlocks.getDefault());
        }
    }

    @Test
    void energyThroughAnySlaveFillsTheSharedStorageAndSoundboxesHaveTheirOwn() {
        Game game = Host.fresh();
        Host.wall(game, Host.display(), 0, 1, 2, 1);
        BlockPos soundboxPos = new BlockPos(3, 0, 0);
        game.place(ModItems.SOUNDBOX.get(), soundboxPos);
        game.place(ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), new BlockPos(-2, 0, 0));
        game.tick();
        int capacity = 2 * ModConfigs.SERVER.multimediaEnergyCapacity.get();
        try {
            ModConfigs.SERVER.energyMaxReceive.set(1000);
            // An energyMaxReceive of 1000 caps one call, so 1500 offered through the block at (1,
            // 1, 0) yields 1000.
            assertEquals(1000, energy(game, new BlockPos(1, 1, 0)).receiveEnergy(1500, false));
            assertTrue(game.command("rabaksmultimedia status").get(0).contains("energy=1000/" + capacity + ","));

            assertEquals(500, energy(game, soundboxPos).receiveEnergy(500, false));
            assertEquals(500, ((SoundboxBlockEntity) game.level.getBlockEntity(soundboxPos)).energyStorage().getEnergyStored());
            // The 500 went to the soundbox's own storage, and the wall still reports 1000.
            assertTrue(game.command("rabaksmultimedia status").get(0).contains("energy=1000/"));

            assertEquals(0, energy(game, new BlockPos(-2, 0, 0)).receiveEnergy(500, false));
        } finally {
            ModConfigs.SERVER.energyMaxReceive.set(ModConfigs.SERVER.energyMaxReceive.getDefault());
        }
    }
}
