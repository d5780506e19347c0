// Stand-in for the devil-fruit mod's ability data capability (working replacement): per-entity data made on first get.
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

/**
 * In this stub the data sits in a static weak map keyed by entity and is made empty on first get,
 * unlike the mod, which keeps it as a Forge capability attached to the entity.
 */
public class AbilityDataCapability {

    private static final Map<LivingEntity, IAbilityData> DATA = new WeakHashMap<>();

    public static IAbilityData get(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> new Data());
    }

    private static class Data implements IAbilityData {

        private final Map<AbilityCore<?>, AbilityUnlock> unlocked = new HashMap<>();
        private final IAbility[] equipped = new IAbility[80];

        @Override
        public boolean addUnlockedAbility(AbilityCore<?> core, AbilityUnlock unlock) {
            return unlocked.putIfAbsent(core, unlock) == null;
        }

        @Override
        public Map<AbilityCore<?>, AbilityUnlock> getUnlockedAbilities() {
            return Collections.unmodifiableMap(unlocked);
        }

        @Override
        public <A extends IAbility> A getEquippedAbility(AbilityCore<A> core) {
            for (IAbility a : equipped) {
                if (a != null && a.getCore() == core) {
                    @SuppressWarnings("unchecked")
                    A found = (A) a;
                    return found;
                }
            }
            return null;
        }

        @Override
        public List<IAbility> getEquippedAbilities() {
            List<IAbility> list = new ArrayList<>();
            for (IAbility a : equipped) {
                if (a != null) list.add(a);
            }
            return list;
        }

        @Override
        public void setEquippedAbility(int slot, IAbility ability) {
            equipped[slot] = ability;
        }
    }
}
