// Stand-in for the devil-fruit mod's morph ability (working replacement): the morph is on while the continuity runs.
package xyz.pixelatedw.mineminenomi.api.abilities;

import net.minecraft.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;

public class MorphAbility2 extends Ability {

    private final MorphInfo morph;

    public MorphAbility2(AbilityCore<?> core, float cooldownTicks, MorphInfo morph) {
        super(core, cooldownTicks);
        this.morph = morph;
        withContinuity(0);
    }

    @Override
    public void onContinuityStart(LivingEntity user) {
        super.onContinuityStart(user);
        IDevilFruit df = DevilFruitCapability.get(user);
        df.setCurrentMorph(morph);
        df.setZoanPoint(morph.getForm());
    }

    @Override
    public void onContinuityEnd(LivingEntity user) {
        super.onContinuityEnd(user);
        IDevilFruit df = DevilFruitCapability.get(user);
        df.setCurrentMorph(null);
        df.setZoanPoint("");
    }
}
