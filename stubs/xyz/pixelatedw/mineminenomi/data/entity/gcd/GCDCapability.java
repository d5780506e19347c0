// Stand-in for the devil-fruit mod's global cooldown capability (working replacement): per-entity data made on first get.
package xyz.pixelatedw.mineminenomi.data.entity.gcd;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;

/**
 * Held in a static weak map here, not a Forge capability as in the mod.
 */
public class GCDCapability {

    private static final Map<LivingEntity, IGCD> DATA = new WeakHashMap<>();

    public static IGCD get(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> new Data());
    }

    private static class Data implements IGCD {

        private static final int DEFAULT_GCD = 10;
        private int ticksLeft;

        @Override
        public boolean isOnGCD() {
            return ticksLeft > 0;
        }

        @Override
        public int getDefaultGCD() {
            return DEFAULT_GCD;
        }

        @Override
        public void startGCD() {
            ticksLeft = DEFAULT_GCD;
        }

        @Override
        public void tickGCD() {
            if (ticksLeft > 0) ticksLeft--;
        }
    }
}
