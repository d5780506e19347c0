// Stand-in for Minecraft 1.16.5's mob (plain): goal selector, attack target and look control.
package net.minecraft.entity;

import net.minecraft.entity.ai.controller.LookController;
import net.minecraft.entity.ai.goal.GoalSelector;
import net.minecraft.world.World;

public class MobEntity extends LivingEntity {

    /** The goal selector, run by the world each tick. */
    public final GoalSelector field_70714_bg = new GoalSelector();

    private final LookController lookControl = new LookController(this);
    private LivingEntity target;

    public MobEntity(EntityType type, World world) {
        super(type, world);
    }

    public LivingEntity func_70638_az() {
        return target;
    }

    public void func_70624_b(LivingEntity target) {
        // Posts no LivingSetAttackTargetEvent, unlike Forge.
        this.target = target;
    }

    public LookController func_70671_ap() {
        return lookControl;
    }
}
