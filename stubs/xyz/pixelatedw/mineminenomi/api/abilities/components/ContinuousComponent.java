// Stand-in for the devil-fruit mod's continuous component (working replacement): runs until its threshold, if any.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;

public class ContinuousComponent extends AbilityComponent {

    private final float defaultThreshold;
    private float threshold;
    private float continueTicks;
    private boolean continuous;
    /** A parallel continuity may run beside the user's other abilities. */
    private boolean isParallel = false;

    public ContinuousComponent(Ability ability, float defaultThreshold) {
        super(ability);
        this.defaultThreshold = defaultThreshold;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public boolean isParallel() {
        return isParallel;
    }

    public void triggerContinuity(LivingEntity entity) {
        triggerContinuity(entity, defaultThreshold);
    }

    /** Starts the continuity for the given ticks (0: until stopped); a running one is left as it is. */
    public void triggerContinuity(LivingEntity entity, float threshold) {
        if (continuous) return;
        this.threshold = threshold;
        this.continueTicks = 0;
        this.continuous = true;
        ability.onContinuityStart(entity);
    }

    public void stopContinuity(LivingEntity entity) {
        if (!continuous) return;
        continuous = false;
        ability.onContinuityEnd(entity);
    }

    /** One tick of continuity; it ends at its threshold. */
    private void doTick(LivingEntity entity) {
        if (continuous && ++continueTicks >= threshold && threshold > 0) {
            stopContinuity(entity);
        }
    }
}
