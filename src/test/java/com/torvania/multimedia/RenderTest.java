/*
 * Renders one frame of a two-block creative display starting at x = 2 and checks its front faces.
 * Each block has four vertices, all with the texture ClientPlaybackManager gives the block at (2,
 * 0, 0), set just past z = 1.
 */
package com.torvania.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvania.multimedia.client.media.ClientPlaybackManager;
import com.torvania.multimedia.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import standin.Game;

class RenderTest {
    @Test
    void eachBlockDrawsItsOwnHalfOfTheTextureOnItsFrontFace() {
        Game game = Host.fresh();
        Host.wall(game, ModItems.CREATIVE_MULTIMEDIA_BLOCK.get(), 2, 0, 2, 1);

        List<Game.Vertex> vertices = game.renderFrame();
        assertEquals(8, vertices.size());
        for (BlockPos block : List.of(new BlockPos(2, 0, 0), new BlockPos(3, 0, 0))) {
            assertEquals(4, vertices.stream().filter(vertex -> vertex.block().equals(block)).count());
        }
        for (Game.Vertex vertex : vertices) {
            assertEquals(ClientPlaybackManager.textureFor(new BlockPos(2, 0, 0)), vertex.texture());
            assertTrue(vertex.z() > 1.0F && vertex.z() < 1.01F, "z " + vertex.z());
            assertTrue(vertex.x() >= vertex.block().getX() && vertex.x() <= vertex.block().getX() + 1, "x " + vertex.x());
            // u = (x − 2) / 2 maps the whole wall onto one texture, so x = 3 gives u = 0.5, the
            // seam between the halves; v = 1 − y puts y = 1 at v = 0.
            assertEquals((vertex.x() - 2.0F) / 2.0F, vertex.u(), 1.0E-6F);
            assertEquals(1.0F - vertex.y(), vertex.v(), 1.0E-6F);
        }
    }
}
