// Stand-in for Minecraft's BlockPos (1.21.1), written from the mod's calls; not Mojang's code.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public final class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    // Packing: x in bits 38..63, z in bits 12..37, y in bits 0..11 (all two's complement).
    private static final int XZ_BITS = 26, Y_BITS = 12;

    private final int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos above() { return above(1); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos subtract(BlockPos o) { return offset(-o.x, -o.y, -o.z); }
    public BlockPos immutable() { return this; }

    public double distSqr(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public long asLong() {
        long mXZ = (1L << XZ_BITS) - 1, mY = (1L << Y_BITS) - 1;
        return ((x & mXZ) << (XZ_BITS + Y_BITS)) | ((z & mXZ) << Y_BITS) | (y & mY);
    }

    public static BlockPos of(long packed) {
        int px = (int) (packed >> (XZ_BITS + Y_BITS));
        int pz = (int) ((packed << (64 - XZ_BITS - Y_BITS)) >> (64 - XZ_BITS));
        int py = (int) ((packed << (64 - Y_BITS)) >> (64 - Y_BITS));
        return new BlockPos(px, py, pz);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public static BlockPos containing(Vec3 v) { return containing(v.x, v.y, v.z); }

    public String toShortString() { return x + ", " + y + ", " + z; }

    @Override public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
