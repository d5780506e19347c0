// Stand-in for the devil-fruit mod's ability data (working replacement).
package xyz.pixelatedw.mineminenomi.data.entity.ability;

import java.util.List;
import java.util.Map;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public interface IAbilityData {

    boolean addUnlockedAbility(AbilityCore<?> core, AbilityUnlock unlock);

    Map<AbilityCore<?>, AbilityUnlock> getUnlockedAbilities();

    <A extends IAbility> A getEquippedAbility(AbilityCore<A> core);

    List<IAbility> getEquippedAbilities();

    void setEquippedAbility(int slot, IAbility ability);
}
