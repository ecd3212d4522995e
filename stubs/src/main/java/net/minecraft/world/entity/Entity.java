// Stand-in for Minecraft's Entity (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    /**
     * Every entity's eyes sit 1.62 above its feet here, the game's standing-player height; the
     * game varies this by entity type and pose.
     */
    private static final double EYE_HEIGHT = 1.62D;
    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return this.level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 position() {
        return new Vec3(this.x, this.y, this.z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.x, this.y + EYE_HEIGHT, this.z);
    }

    // Yaw 0 looks south (+z), 90 west; pitch 90 looks down.
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(this.yRot);
        double pitch = Math.toRadians(this.xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Direction getDirection() {
        return Direction.fromYRot(this.yRot);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
