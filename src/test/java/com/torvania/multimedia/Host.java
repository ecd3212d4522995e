package com.torvania.multimedia;

import com.torvania.multimedia.registry.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.neoforged.api.distmarker.Dist;

import standin.Game;

// The launcher's boot, shared by every test; each test starts from an empty world with the player at (0.5, 0, 4.5)
// looking north at the wall z = 0, where displays face south and their right is east.
public final class Host {
    private Host() {
    }

    public static Game game() {
        // Boots the client side with no extra packs. Unlike fresh(), the world is left as it is.
        return standin.Launcher.boot(TorvaniaMultimedia.class.getName(), Dist.CLIENT, List.<Path>of());
    }

    public static Game fresh() {
        Game game = game();
        game.clearWorld();
        game.movePlayer(0.5D, 0.0D, 4.5D, 180.0F, 0.0F);
        return game;
    }

    // A wall of width x height blocks placed by the player, its bottom-left block at (x, y, 0).
    public static void wall(Game game, BlockItem item, int x, int y, int width, int height) {
        // The wall is placed bottom row first, left to right. The single tick afterwards lets the
        // blocks form one display.
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < width; dx++) {
                game.place(item, new BlockPos(x + dx, y + dy, 0));
            }
        }
        game.tick();
    }

    // The index-th text field of the open screen.
    public static EditBox box(Game game, int index) {
        // The index counts only the text fields, in the order the screen holds its children.
        return (EditBox) game.client.screen.children().stream().filter(EditBox.class::isInstance).toList().get(index);
    }

    public static BlockItem display() {
        return ModItems.MULTIMEDIA_BLOCK.get();
    }
}
