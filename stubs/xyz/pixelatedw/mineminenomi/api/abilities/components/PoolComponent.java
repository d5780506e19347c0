// Stand-in for the devil-fruit mod's pool component (working replacement): in use from firing until released.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import net.minecraft.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;

public class PoolComponent extends AbilityComponent {

    private boolean inUse;

    public PoolComponent(Ability ability) {
        super(ability);
    }

    public boolean isPoolInUse() {
        return inUse;
    }

    public void startPoolInUse(LivingEntity entity) {
        inUse = true;
    }

    public void stopPoolInUse(LivingEntity entity) {
        inUse = false;
    }
}
