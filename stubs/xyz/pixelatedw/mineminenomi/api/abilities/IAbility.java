// Stand-in for the devil-fruit mod's ability interface (working replacement).
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.Optional;

import net.minecraft.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponentKey;

public interface IAbility {

    AbilityCore<?> getCore();

    <C extends AbilityComponent> Optional<C> getComponent(AbilityComponentKey<C> key);

    void use(LivingEntity user);
}
