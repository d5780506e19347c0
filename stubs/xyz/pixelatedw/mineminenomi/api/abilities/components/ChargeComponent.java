// Stand-in for the devil-fruit mod's charge component (working replacement): charges, then fires the ability.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;

public class ChargeComponent extends AbilityComponent {

    private final float maxChargeTime;
    private float chargeTime;
    private float chargeTicks;
    private boolean charging;

    public ChargeComponent(Ability ability, float maxChargeTime) {
        super(ability);
        this.maxChargeTime = maxChargeTime;
    }

    public float getMaxChargeTime() {
        return maxChargeTime;
    }

    public boolean isCharging() {
        return charging;
    }

    public void startCharging(LivingEntity entity, float chargeTime) {
        this.chargeTime = chargeTime;
        this.chargeTicks = 0;
        this.charging = true;
    }

    /** Ends the charge and fires. */
    public void stopCharging(LivingEntity entity) {
        charging = false;
        ability.fire(entity);
    }

    /** Ends the charge without firing. */
    public void forceStopCharging(LivingEntity entity) {
        charging = false;
    }

    /** One tick of charging; fires when the charge is full. */
    private void doTick(LivingEntity entity) {
        if (charging && ++chargeTicks >= chargeTime) {
            stopCharging(entity);
        }
    }
}
