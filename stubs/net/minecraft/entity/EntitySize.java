// Stand-in for Minecraft 1.16.5's entity dimensions (plain).
package net.minecraft.entity;

public class EntitySize {

    /** Width. */
    public final float field_220315_a;
    /** Height. */
    public final float field_220316_b;

    /**
     * No fixed flag, unlike Minecraft's.
     */
    public EntitySize(float width, float height) {
        this.field_220315_a = width;
        this.field_220316_b = height;
    }

    @Override
    public String toString() {
        return field_220315_a + "w x " + field_220316_b + "h";
    }
}
