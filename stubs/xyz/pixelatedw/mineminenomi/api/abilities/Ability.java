// Stand-in for the devil-fruit mod's ability (working replacement): use checks, charge, continuity, firing.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponentKey;
import xyz.pixelatedw.mineminenomi.api.abilities.components.AltModeComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ChargeComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.CooldownComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DisableComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.PoolComponent;
import xyz.pixelatedw.mineminenomi.data.entity.gcd.GCDCapability;

public class Ability implements IAbility {

    protected static final Logger LOGGER = LogManager.getLogger("mineminenomi");

    private final AbilityCore<?> core;
    /** Checks that must all pass for use() to go on. */
    private List<Predicate<LivingEntity>> onCanUseEvents = new ArrayList<>();
    /** An off-global-cooldown ability neither waits for nor starts the user's global cooldown. */
    private boolean isOGCD = false;

    private final CooldownComponent cooldownComponent;
    private final PoolComponent poolComponent = new PoolComponent(this);
    private final DisableComponent disableComponent = new DisableComponent(this);
    private ChargeComponent chargeComponent;
    private ContinuousComponent continuousComponent;
    private AltModeComponent<?> altModeComponent;

    private final List<Float> shotYaws = new ArrayList<>();

    public Ability(AbilityCore<?> core, float cooldownTicks) {
        this.core = core;
        this.cooldownComponent = new CooldownComponent(this, cooldownTicks);
    }

    /** Makes this a charge ability that fires once charged for the given ticks. */
    public Ability withCharge(float chargeTicks) {
        chargeComponent = new ChargeComponent(this, chargeTicks);
        return this;
    }

    /** Makes this a continuous ability that ends after the given ticks, or never for 0. */
    public Ability withContinuity(float thresholdTicks) {
        continuousComponent = new ContinuousComponent(this, thresholdTicks);
        return this;
    }

    public <E extends Enum<E>> Ability withAltMode(Class<E> modes, E initial) {
        altModeComponent = new AltModeComponent<>(this, modes, initial);
        return this;
    }

    public Ability withCanUseCheck(Predicate<LivingEntity> check) {
        onCanUseEvents.add(check);
        return this;
    }

    @Override
    public AbilityCore<?> getCore() {
        return core;
    }

    @Override
    public <C extends AbilityComponent> Optional<C> getComponent(AbilityComponentKey<C> key) {
        for (AbilityComponent c : new AbilityComponent[] { cooldownComponent, poolComponent, disableComponent,
                chargeComponent, continuousComponent, altModeComponent }) {
            if (key.getType().isInstance(c)) return Optional.of(key.getType().cast(c));
        }
        return Optional.empty();
    }

    /**
     * Ends a running continuity or charge; otherwise, if nothing refuses, starts the charge or the
     * continuity, or fires at once.
     */
    @Override
    public void use(LivingEntity user) {
        if (continuousComponent != null && continuousComponent.isContinuous()) {
            continuousComponent.stopContinuity(user);
            return;
        }
        if (chargeComponent != null && chargeComponent.isCharging()) {
            chargeComponent.stopCharging(user);
            return;
        }
        String refusal = refusal(user);
        if (refusal != null) {
            LOGGER.info("[MMNM] {} refused for {}: {}", core.getUnlocalizedName(), name(user), refusal);
        } else if (chargeComponent != null) {
            chargeComponent.startCharging(user, chargeComponent.getMaxChargeTime());
        } else if (continuousComponent != null) {
            continuousComponent.triggerContinuity(user);
        } else {
            fire(user);
        }
    }

    private String refusal(LivingEntity user) {
        for (Predicate<LivingEntity> check : onCanUseEvents) {
            if (!check.test(user)) return "a use condition is not met";
        }
        if (disableComponent.isDisabled()) return "disabled";
        if (cooldownComponent.isOnCooldown()) return "on cooldown";
        if (poolComponent.isPoolInUse()) return "pool in use";
        if (!isOGCD && GCDCapability.get(user).isOnGCD()) return "on global cooldown";
        return null;
    }

    /** The ability's effect, facing the user's yaw; then cooldown, pool and global cooldown start. */
    public void fire(LivingEntity user) {
        shotYaws.add(user.field_70177_z);
        LOGGER.info("[MMNM] {} fired by {} at yaw {}{}", core.getUnlocalizedName(), name(user),
                user.field_70177_z, altModeComponent == null ? "" : " in mode " + altModeComponent.getCurrentMode());
        cooldownComponent.startCooldown(user);
        poolComponent.startPoolInUse(user);
        if (!isOGCD) GCDCapability.get(user).startGCD();
    }

    /** Called by the continuous component when the continuity starts. */
    public void onContinuityStart(LivingEntity user) {
        fire(user);
    }

    /** Called by the continuous component when the continuity ends. */
    public void onContinuityEnd(LivingEntity user) {
        LOGGER.info("[MMNM] {} ended for {}", core.getUnlocalizedName(), name(user));
    }

    /** The yaw of each shot fired so far. */
    public List<Float> getShotYaws() {
        return Collections.unmodifiableList(shotYaws);
    }

    protected static String name(LivingEntity user) {
        return user.func_145748_c_().getString();
    }
}
