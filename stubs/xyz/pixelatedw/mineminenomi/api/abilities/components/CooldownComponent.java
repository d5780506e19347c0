// Stand-in for the devil-fruit mod's cooldown component (working replacement): a cooldown in game ticks.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.entity.LivingEntity;
import net.minecraft.world.World;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;

public class CooldownComponent extends AbilityComponent {

    private final float cooldownTicks;
    private World world;
    private long readyAt;

    public CooldownComponent(Ability ability, float cooldownTicks) {
        super(ability);
        this.cooldownTicks = cooldownTicks;
    }

    public void startCooldown(LivingEntity entity) {
        world = entity.field_70170_p;
        readyAt = world.func_82737_E() + (long) cooldownTicks;
    }

    public boolean isOnCooldown() {
        return world != null && world.func_82737_E() < readyAt;
    }

    public void stopCooldown(LivingEntity entity) {
        readyAt = 0;
    }
}
