// Stand-in for the devil-fruit mod's haki capability (working replacement): per-entity data made on first get.
package xyz.pixelatedw.mineminenomi.data.entity.haki;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;

/**
 * Data sits in a static weak map here, unlike the mod, which attaches it to the entity as a Forge
 * capability.
 */
public class HakiDataCapability {

    private static final Map<LivingEntity, IHakiData> DATA = new WeakHashMap<>();

    public static IHakiData get(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> new Data());
    }

    private static class Data implements IHakiData {

        private float busoshokuExp;
        private float kenbunshokuExp;
        private int overuse;

        @Override
        public float getBusoshokuHakiExp() {
            return busoshokuExp;
        }

        @Override
        public void setBusoshokuHakiExp(float exp) {
            busoshokuExp = exp;
        }

        @Override
        public float getKenbunshokuHakiExp() {
            return kenbunshokuExp;
        }

        @Override
        public void setKenbunshokuHakiExp(float exp) {
            kenbunshokuExp = exp;
        }

        @Override
        public int getHakiOveruse() {
            return overuse;
        }

        @Override
        public void setHakiOveruse(int overuse) {
            this.overuse = overuse;
        }
    }
}
