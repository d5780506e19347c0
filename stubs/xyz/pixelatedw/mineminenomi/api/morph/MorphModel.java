// Stand-in for the devil-fruit mod's morph model (working replacement): a model type, drawn only as a record.
package xyz.pixelatedw.mineminenomi.api.morph;

import net.minecraft.entity.LivingEntity;

public class MorphModel<T extends LivingEntity> {
}
