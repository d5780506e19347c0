// Stand-in for Minecraft 1.16.5's look control (plain): turns the mob to face what it looks at at once.
package net.minecraft.entity.ai.controller;

import net.minecraft.entity.Entity;
import net.minecraft.entity.MobEntity;

public class LookController {

    private final MobEntity mob;

    public LookController(MobEntity mob) {
        this.mob = mob;
    }

    /** Looks at an entity's eyes. */
    public void func_75651_a(Entity target, float yawSpeed, float pitchSpeed) {
        func_75650_a(target.func_226277_ct_(), target.func_226278_cu_() + target.func_70047_e(),
                target.func_226281_cx_(), yawSpeed, pitchSpeed);
    }

    /** Looks at a point; the yaw follows the game's convention (0 faces +Z, 90 faces -X). */
    public void func_75650_a(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        // Turns at once, ignoring both speeds; Minecraft's turns gradually each tick.
        double dx = x - mob.func_226277_ct_();
        double dz = z - mob.func_226281_cx_();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        mob.field_70177_z = yaw < -180.0f ? yaw + 360.0f : yaw;
    }
}
