// Stand-in for Minecraft 1.16.5's entity (plain): id, world, position, box, yaw, type and name.
package net.minecraft.entity;

import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public class Entity {

    private static int nextId = 1;

    /** The world the entity is in. */
    public World field_70170_p;
    /** Yaw in degrees: 0 faces +Z, 90 faces -X. */
    public float field_70177_z;

    private final int id = nextId++;
    private final EntityType type;
    private String customName;
    private double x, y, z;
    private AxisAlignedBB boundingBox;

    public Entity(EntityType type, World world) {
        this.type = type;
        this.field_70170_p = world;
        func_213323_x_();
    }

    public int func_145782_y() {
        return id;
    }

    public EntityType func_200600_R() {
        return type;
    }

    /** The custom name if there is one, else the name of the entity type. */
    public ITextComponent func_145748_c_() {
        // Falls back to the registry path, unlike Minecraft, which uses the type's translated
        // name.
        String name = customName != null ? customName : type.getRegistryName().getPath();
        return () -> name;
    }

    public boolean func_145818_k_() {
        return customName != null;
    }

    public ITextComponent func_200201_e() {
        String name = customName;
        return name == null ? null : () -> name;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public boolean func_70089_S() {
        // Always true here; Minecraft's entity answers false once removed.
        return true;
    }

    public double func_226277_ct_() {
        return x;
    }

    public double func_226278_cu_() {
        return y;
    }

    public double func_226281_cx_() {
        return z;
    }

    /** Moves the entity, its box with it. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        func_213323_x_();
    }

    public AxisAlignedBB getBoundingBox() {
        return boundingBox;
    }

    public void func_174826_a(AxisAlignedBB box) {
        this.boundingBox = box;
    }

    /** Rebuilds the box from the entity type's dimensions around the current position. */
    public void func_213323_x_() {
        EntitySize size = type.getDimensions();
        double hw = size.field_220315_a / 2.0;
        func_174826_a(new AxisAlignedBB(x - hw, y, z - hw, x + hw, y + size.field_220316_b, z + hw));
    }

    public float func_70032_d(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Eye height. */
    public float func_70047_e() {
        return type.getDimensions().field_220316_b * 0.85f;
    }
}
