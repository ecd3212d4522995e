/*
 * Draws each display block's tile of a shared texture as a flat quad just in front of the block's
 * facing side. render first settles on a playback state and master block, preferring the client
 * playback manager's data and falling back to what the block entity stores. It then works out
 * which column and row of the multi-block display this block occupies and turns them into a UV
 * sub-rectangle. Finally it hands the four corners to quad, which writes each one through vertex.
 */
package com.torvania.multimedia.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torvania.multimedia.client.media.ClientPlaybackManager;
import com.torvania.multimedia.world.MultimediaBlock;
import com.torvania.multimedia.world.MultimediaBlockEntity;
import com.torvania.multimedia.world.PlaybackState;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class MultimediaBlockRenderer implements BlockEntityRenderer<MultimediaBlockEntity> {
    public MultimediaBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(MultimediaBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The client-side state wins; EMPTY means nothing is known locally, so the block entity's
        // own snapshot is used instead.
        PlaybackState state = ClientPlaybackManager.stateForBlock(blockEntity.getBlockPos());
        if (state == PlaybackState.EMPTY) {
            state = blockEntity.snapshot();
        }
        BlockPos master = state.masterPos();
        // A master of BlockPos.ZERO is treated as unset and replaced by the block entity's stored
        // master; a display whose master really sits at the origin also takes this path.
        if (master.equals(BlockPos.ZERO)) {
            master = blockEntity.masterPos();
        }
        ResourceLocation texture = ClientPlaybackManager.textureFor(master);
        Direction facing = blockEntity.getBlockState().getValue(MultimediaBlock.FACING);
        // Columns count toward the counter-clockwise side of the facing, so a NORTH-facing display
        // counts columns toward WEST.
        Direction right = facing.getCounterClockWise();
        // Each block shows its own tile of the shared texture, picked by its offset from the master block
        int xIndex = projection(master, blockEntity.getBlockPos(), right);
        // Rows are counted from the top because texture v grows downward: with displayHeight 2, a
        // block one above the master has yIndexFromBottom 1 and yIndexFromTop 0, the top half of
        // the image.
        int yIndexFromBottom = blockEntity.getBlockPos().getY() - master.getY();
        int yIndexFromTop = state.displayHeight() - 1 - yIndexFromBottom;
        // Each tile spans 1/width of u and 1/height of v; width 3 and xIndex 1 give u0 = 1/3 and
        // u1 = 2/3. Clamping makes blocks outside the configured size collapse onto the texture
        // edge instead of sampling past it.
        float u0 = clamp01((float) xIndex / state.displayWidth());
        float u1 = clamp01((float) (xIndex + 1) / state.displayWidth());
        float v0 = clamp01((float) yIndexFromTop / state.displayHeight());
        float v1 = clamp01((float) (yIndexFromTop + 1) / state.displayHeight());

        poseStack.pushPose();
        Matrix4f matrix = poseStack.last().pose();
        // The cutout type without culling draws the quad from either side.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(texture));
        // Small offset off the block face to avoid z-fighting
        float inset = 0.002F;
        // Corners are block-local (0 to 1), given top-right, top-left, bottom-left, bottom-right
        // as seen from in front of the face, with an outward normal; UP and DOWN facings draw
        // nothing.
        switch (facing) {
            case NORTH -> quad(consumer, matrix,
                    0F, 1F, -inset,
                    1F, 1F, -inset,
                    1F, 0F, -inset,
                    0F, 0F, -inset,
                    u0, u1, v0, v1, 0F, 0F, -1F, packedLight, packedOverlay);
            case SOUTH -> quad(consumer, matrix,
                    1F, 1F, 1F + inset,
                    0F, 1F, 1F + inset,
                    0F, 0F, 1F + inset,
                    1F, 0F, 1F + inset,
                    u0, u1, v0, v1, 0F, 0F, 1F, packedLight, packedOverlay);
            case WEST -> quad(consumer, matrix,
                    -inset, 1F, 1F,
                    -inset, 1F, 0F,
                    -inset, 0F, 0F,
                    -inset, 0F, 1F,
                    u0, u1, v0, v1, -1F, 0F, 0F, packedLight, packedOverlay);
            case EAST -> quad(consumer, matrix,
                    1F + inset, 1F, 0F,
                    1F + inset, 1F, 1F,
                    1F + inset, 0F, 1F,
                    1F + inset, 0F, 0F,
                    u0, u1, v0, v1, 1F, 0F, 0F, packedLight, packedOverlay);
            default -> {
            }
        }
        poseStack.popPose();
    }

    /**
     * Dot product of the horizontal offset from the master with the direction's unit step; Y is
     * ignored. Master (10,64,5), pos (8,65,5) and WEST step (-1,0,0) give offset (-2,1,0) and
     * result 2.
     */
    private static int projection(BlockPos master, BlockPos pos, Direction direction) {
        BlockPos delta = pos.subtract(master);
        return delta.getX() * direction.getStepX() + delta.getZ() * direction.getStepZ();
    }

    private static float clamp01(float value) {
        return Math.max(0F, Math.min(1F, value));
    }

    /**
     * The first and fourth corners get u1 and the second and third get u0, with v0 on the first
     * two and v1 on the last two, so callers must pass the corners in top-right, top-left,
     * bottom-left, bottom-right order.
     */
    private static void quad(
            VertexConsumer consumer,
            Matrix4f matrix,
            float x0, float y0, float z0,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float x3, float y3, float z3,
            float u0, float u1, float v0, float v1,
            float nx, float ny, float nz,
            int light,
            int overlay
    ) {
        vertex(consumer, matrix, x0, y0, z0, u1, v0, nx, ny, nz, light, overlay);
        vertex(consumer, matrix, x1, y1, z1, u0, v0, nx, ny, nz, light, overlay);
        vertex(consumer, matrix, x2, y2, z2, u0, v1, nx, ny, nz, light, overlay);
        vertex(consumer, matrix, x3, y3, z3, u1, v1, nx, ny, nz, light, overlay);
    }

    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            float u,
            float v,
            float nx,
            float ny,
            float nz,
            int light,
            int overlay
    ) {
        // Opaque white vertex colour leaves the texture's colours unchanged, and the same normal
        // goes on all four corners of a face.
        consumer.addVertex(matrix, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(nx, ny, nz);
    }
}
