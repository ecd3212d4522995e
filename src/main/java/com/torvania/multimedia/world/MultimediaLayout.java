/*
 * Immutable snapshot of a display grid: its anchor position, the two directions it spans, its
 * width and height, and its member positions.
 */
package com.torvania.multimedia.world;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record MultimediaLayout(
        BlockPos masterPos,
        Direction right,
        Direction up,
        int width,
        int height,
        List<BlockPos> members
) {
    /**
     * Linear search of members by position equality.
     */
    public boolean contains(BlockPos pos) {
        return this.members.contains(pos);
    }
}
