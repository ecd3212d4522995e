/*
 * Tightens the server limits, places a display with three soundboxes and checks what the master
 * keeps from applyConfig. The URL is cut to the length limit and the playlist to its entry limit.
 * Soundboxes are limited to those in link radius, up to the per-display count. A URL or playlist
 * entry whose scheme is not on the allowed list is emptied instead.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torvania.multimedia.config.ModConfigs;
import com.torvania.multimedia.registry.ModItems;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.PlaybackState;
import com.torvania.multimedia.world.SoundboxBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import standin.Game;

class SettingsTest {
    private static PlaybackState request(String url, List<String> playlist, List<BlockPos> soundboxes) {
        // Only the URL, playlist and soundbox list vary between requests; the other arguments stay
        // fixed.
        return new PlaybackState(url, playlist, 0, false, 0L, false, false, 1.0F, BlockPos.ZERO, 1, 1, soundboxes);
    }

    @Test
    void serverSettingsLimitWhatADisplayAccepts() {
        Game game = Host.fresh();
        ModConfigs.Server server = ModConfigs.SERVER;
        try {
            server.allowedSchemes.set(List.of("https"));
            server.maxUrlLength.set(64);
            server.maxPlaylistEntries.set(2);
            server.soundboxLinkRadius.set(4);
            server.maxSoundboxesPerDisplay.set(1);
            game.place(Host.display(), BlockPos.ZERO);
            BlockPos near = new BlockPos(2, 0, 0);
            BlockPos second = new BlockPos(3, 0, 0);
            BlockPos far = new BlockPos(5, 0, 0);
            for (BlockPos pos : List.of(near, second, far)) {
                game.place(ModItems.SOUNDBOX.get(), pos);
            }
            game.tick();
            MultimediaBlockEntity master = (MultimediaBlockEntity) game.level.getBlockEntity(BlockPos.ZERO);
            // Radius 4 from the origin takes x = 2 and 3 but not x = 5.
            assertEquals(List.of(near, second), master.soundboxCandidates());

            String longUrl = "https://host/" + "a".repeat(100);
            // The soundbox list is ordered far, second, near: far is out of radius and only one
            // link is allowed, so second, the first candidate listed, is linked and near is not.
            master.applyConfig(request(longUrl, List.of("https://host/1", "https://host/2", "https://host/3"), List.of(far, second, near)));
            // The URL is 13 + 100 = 113 characters long and is cut to its first 64, not rejected.
            assertEquals(longUrl.substring(0, 64), master.snapshot().url());
            assertEquals(List.of("https://host/1", "https://host/2"), master.snapshot().playlist());
            assertEquals(List.of(second), master.snapshot().soundboxes());
            assertEquals(BlockPos.ZERO, ((SoundboxBlockEntity) game.level.getBlockEntity(second)).linkedMasterPos());
            assertNull(((SoundboxBlockEntity) game.level.getBlockEntity(far)).linkedMasterPos());
            assertNull(((SoundboxBlockEntity) game.level.getBlockEntity(near)).linkedMasterPos());

            // Only https is allowed, so an http URL becomes the empty string.
            master.applyConfig(request("http://host/a.mp4", List.of(), List.of()));
            assertEquals("", master.snapshot().url());
            master.applyConfig(request("file:/srv/a.mp4", List.of("file:/srv/b.mp4"), List.of()));
            assertEquals("", master.snapshot().url());
            assertEquals(List.of(), master.snapshot().playlist());
        } finally {
            server.allowedSchemes.set(server.allowedSchemes.getDefault());
            server.maxUrlLength.set(server.maxUrlLength.getDefault());
            server.maxPlaylistEntries.set(server.maxPlaylistEntries.getDefault());
            server.soundboxLinkRadius.set(server.soundboxLinkRadius.getDefault());
            server.maxSoundboxesPerDisplay.set(server.maxSoundboxesPerDisplay.getDefault());
        }
    }
}
