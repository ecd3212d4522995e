// Stand-in for Minecraft's Vec3 (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * Has no equals or hashCode, so two Vec3 with equal coordinates compare unequal here, unlike
 * Minecraft's Vec3.
 */
public final class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public static Vec3 atCenterOf(BlockPos p) { return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5); }

    public Vec3 add(Vec3 o) { return add(o.x, o.y, o.z); }
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 subtract(Vec3 o) { return add(-o.x, -o.y, -o.z); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
