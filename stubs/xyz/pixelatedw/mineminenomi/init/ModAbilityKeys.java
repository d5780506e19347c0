// Stand-in for the devil-fruit mod's component keys (working replacement).
package xyz.pixelatedw.mineminenomi.init;

import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponentKey;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ChargeComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DisableComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.PoolComponent;

public class ModAbilityKeys {

    public static final AbilityComponentKey<ChargeComponent> CHARGE = new AbilityComponentKey<>(ChargeComponent.class);
    public static final AbilityComponentKey<ContinuousComponent> CONTINUOUS = new AbilityComponentKey<>(ContinuousComponent.class);
    public static final AbilityComponentKey<DisableComponent> DISABLE = new AbilityComponentKey<>(DisableComponent.class);
    public static final AbilityComponentKey<CooldownComponent> COOLDOWN = new AbilityComponentKey<>(CooldownComponent.class);
    public static final AbilityComponentKey<PoolComponent> POOL = new AbilityComponentKey<>(PoolComponent.class);
}
