// Stand-in for Minecraft 1.16.5's axis-aligned box (plain).
package net.minecraft.util.math;

public class AxisAlignedBB {

    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /** Size along x. */
    public double func_216364_b() {
        return maxX - minX;
    }

    /** Size along y. */
    public double func_216360_c() {
        return maxY - minY;
    }

    @Override
    public String toString() {
        return "box[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
