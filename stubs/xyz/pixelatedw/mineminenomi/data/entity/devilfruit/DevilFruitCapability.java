// Stand-in for the devil-fruit mod's devil-fruit capability (working replacement): per-entity data made on first get.
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;

/**
 * Data sits in a static weak map here, unlike the mod, which attaches it as a Forge capability.
 */
public class DevilFruitCapability {

    private static final Map<LivingEntity, IDevilFruit> DATA = new WeakHashMap<>();

    public static IDevilFruit get(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> new Data());
    }

    private static class Data implements IDevilFruit {

        private MorphInfo morph;
        private String zoanPoint = "";

        @Override
        public Optional<MorphInfo> getCurrentMorph() {
            return Optional.ofNullable(morph);
        }

        @Override
        public void setCurrentMorph(MorphInfo morph) {
            this.morph = morph;
        }

        @Override
        public String getZoanPoint() {
            return zoanPoint;
        }

        @Override
        public void setZoanPoint(String zoanPoint) {
            this.zoanPoint = zoanPoint;
        }
    }
}
