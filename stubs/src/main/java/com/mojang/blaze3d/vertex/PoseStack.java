// Stand-in for Blaze3D's PoseStack (Minecraft 1.21.1), written from the mod's calls; not Mojang's code.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        this.poses.push(new Pose(new Matrix4f(this.last().pose())));
    }

    public void popPose() {
        this.poses.pop();
    }

    public Pose last() {
        return this.poses.peek();
    }

    public void translate(double x, double y, double z) {
        this.last().pose().translate((float) x, (float) y, (float) z);
    }

    /**
     * Unlike the game's PoseStack.Pose, this record holds only the position matrix and no normal
     * matrix.
     */
    public record Pose(Matrix4f pose) {
    }
}
