/*
 * Covers how placed display blocks join into one display. The tests check which block leads it,
 * the size the leader reports, how the group re-forms when blocks are broken or added, and which
 * neighbours stay apart. They also check that using any block opens the leader's screen with
 * nearby soundboxes listed. The player stands facing the wall at z 0, so blocks placed there face
 * south and x grows to the right.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.client.gui.MultimediaScreen;
import com.torvania.multimedia.registry.ModItems;
import com.torvania.multimedia.world.MultimediaBlock;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.MultimediaMenu;
import com.torvania.multimedia.world.SoundboxBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import standin.Game;

class DisplayTest {
    /**
     * Looks up the block entity at (x, y) on the wall z 0.
     */
    private static MultimediaBlockEntity at(Game game, int x, int y) {
        return (MultimediaBlockEntity) game.level.getBlockEntity(new BlockPos(x, y, 0));
    }

    @Test
    void blocksSideBySideFormOneDisplayAndBreakingOneReformsTheRest() {
        Game game = Host.fresh();
        Host.wall(game, Host.display(), 0, 0, 2, 2);

        MultimediaBlockEntity master = at(game, 0, 0);
        // The placed blocks face south, toward the player looking north.
        assertEquals(Direction.SOUTH, master.getBlockState().getValue(MultimediaBlock.FACING));
        assertTrue(master.isMaster());
        assertEquals(2, master.snapshot().displayWidth());
        assertEquals(2, master.snapshot().displayHeight());
        // The other three blocks of the two-by-two wall are slaves that point at the origin block.
        for (BlockPos slave : List.of(new BlockPos(1, 0, 0), new BlockPos(0, 1, 0), new BlockPos(1, 1, 0))) {
            assertFalse(at(game, slave.getX(), slave.getY()).isMaster());
            assertEquals(master.getBlockPos(), at(game, slave.getX(), slave.getY()).masterPos());
        }

        // Breaking the top row leaves two by one; adding a block at x 2 and ticking once widens
        // the display to three.
        game.breakBlock(new BlockPos(0, 1, 0));
        game.breakBlock(new BlockPos(1, 1, 0));
        game.place(Host.display(), new BlockPos(2, 0, 0));
        game.tick();
        assertEquals(3, at(game, 0, 0).snapshot().displayWidth());
        // With the leader at x 0 broken, the block at x 1 takes over a two-by-one display, and x 2
        // points at it.
        game.breakBlock(new BlockPos(0, 0, 0));
        MultimediaBlockEntity newMaster = at(game, 1, 0);
        assertTrue(newMaster.isMaster());
        assertEquals(2, newMaster.snapshot().displayWidth());
        assertEquals(1, newMaster.snapshot().displayHeight());
        assertEquals(new BlockPos(1, 0, 0), at(game, 2, 0).masterPos());
    }

    @Test
    void blocksOfAnotherKindOrFacingDoNotJoin() {
        Game game = Host.fresh();
        game.place(Host.display(), new BlockPos(0, 0, 0));
        // A creative block at x 1 is another kind, so it does not join the plain display at x 0.
        game.place(ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), new BlockPos(1, 0, 0));
        // Turning to yaw 90 before placing at x -1 gives that block another facing than the block
        // at x 0.
        game.movePlayer(0.5D, 0.0D, 4.5D, 90.0F, 0.0F);
        game.place(Host.display(), new BlockPos(-1, 0, 0));
        game.tick();
        for (int x = -1; x <= 1; x++) {
            // All three blocks stay separate one-wide displays, each its own master.
            assertTrue(at(game, x, 0).isMaster());
            assertEquals(1, at(game, x, 0).snapshot().displayWidth());
        }
    }

    @Test
    void rightClickingAnyBlockOpensTheScreenForTheMaster() {
        Game game = Host.fresh();
        Host.wall(game, Host.display(), 0, 0, 2, 1);
        // A soundbox three blocks to the right becomes a candidate in the screen.
        game.place(ModItems.SOUNDBOX.get(), new BlockPos(3, 0, 0));
        game.use(new BlockPos(1, 0, 0));

        MultimediaScreen screen = assertInstanceOf(MultimediaScreen.class, game.client.screen);
        MultimediaMenu menu = screen.getMenu();
        // The menu is bound to the master at x 0, though the block at x 1 was used.
        assertEquals(new BlockPos(0, 0, 0), menu.blockPos());
        assertEquals(2, menu.initialState().displayWidth());
        assertEquals(List.of(new BlockPos(3, 0, 0)), menu.soundboxCandidates());
        // The candidate is listed unlinked, with an empty box and its coordinates.
        assertTrue(game.screenText().contains("[ ] 3 0 0"));
    }

    @Test
    void aBlockAddedLeftOfAPlayingDisplayLeadsItWithItsStateAndSoundbox() {
        Game game = Host.fresh();
        game.place(ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), new BlockPos(0, 0, 0));
        game.place(ModItems.SOUNDBOX.get(), new BlockPos(2, 0, 0));
        game.use(new BlockPos(0, 0, 0));
        // Starts the single block playing and links the soundbox before the display grows.
        Host.box(game, 0).setValue("/missing/a.mp4");
        game.click("button.torvania_multimedia.apply");
        game.click("button.torvania_multimedia.toggle_soundbox");
        game.place(ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), new BlockPos(-1, 0, 0));
        game.tick();

        // The block added on the left becomes the master and takes over the URL, the playing flag
        // and the soundbox link; the soundbox now points at x -1.
        MultimediaBlockEntity master = at(game, -1, 0);
        assertTrue(master.isMaster());
        assertEquals("/missing/a.mp4", master.snapshot().url());
        assertTrue(master.snapshot().playing());
        assertEquals(2, master.snapshot().displayWidth());
        assertEquals(master.getBlockPos(), ((SoundboxBlockEntity) game.level.getBlockEntity(new BlockPos(2, 0, 0))).linkedMasterPos());
    }

    @Test
    void anUnevenDisplayIsLedByTheLeftmostBlockOfItsLowestRow() {
        Game game = Host.fresh();
        // An L shape: two blocks on the upper row and only the right one on the lower row.
        List<BlockPos> blocks = List.of(new BlockPos(0, 1, 0), new BlockPos(1, 1, 0), new BlockPos(1, 0, 0));
        blocks.forEach(pos -> game.place(Host.display(), pos));
        game.tick();
        // The master is (1, 0, 0), the leftmost block of the lowest row, not (0, 1, 0), which is
        // further left but higher.
        assertTrue(at(game, 1, 0).isMaster());
        for (BlockPos pos : blocks) {
            assertEquals(new BlockPos(1, 0, 0), at(game, pos.getX(), pos.getY()).masterPos());
        }
    }
}
