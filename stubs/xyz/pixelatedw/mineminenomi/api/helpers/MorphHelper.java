// Stand-in for the devil-fruit mod's morph helper (working replacement).
package xyz.pixelatedw.mineminenomi.api.helpers;

import net.minecraft.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;

public class MorphHelper {

    /** The entity's current zoan morph, or null. */
    public static MorphInfo getZoanInfo(LivingEntity entity) {
        return DevilFruitCapability.get(entity).getCurrentMorph().orElse(null);
    }
}
