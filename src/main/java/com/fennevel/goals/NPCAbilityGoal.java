package com.fennevel.goals;

import com.fennevel.config.AbilityCondition;
import com.fennevel.config.AbilityEntry;
import com.fennevel.events.NPCEventHandler;
import com.fennevel.scripting.NPCScriptBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.ai.goal.Goal;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.MorphAbility2;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ChargeComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DisableComponent;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;
import xyz.pixelatedw.mineminenomi.data.entity.gcd.GCDCapability;
import xyz.pixelatedw.mineminenomi.data.entity.gcd.IGCD;
import xyz.pixelatedw.mineminenomi.init.ModAbilityKeys;
import xyz.pixelatedw.mineminenomi.init.ModItems;

/**
 * Generic AI Goal that drives a single MMNM ability for a single NPC.
 *
 * ══ BARRAGE / REPEAT & DIRECTIONAL FIRING ══════════════════════════════════
 *
 * When config.repeatCount > 1, the NPC auto-fires that many times per batch
 * with config.repeatIntervalTicks between each shot.
 *
 * When config.fireInAllDirections is true, each repeat also rotates the NPC's
 * look direction so the ability fires at angles spread around the circle:
 *   shot 0 → 0°, shot 1 → 360/N°, shot 2 → 720/N°, …
 *
 * ══ COOLDOWN BYPASS ════════════════════════════════════════════════════════
 *
 * When config.noCooldown is true the ability fires again without a cooldown
 * wait between batches.
 *
 * ══ CANUSE CONDITION OVERRIDE ══════════════════════════════════════════════
 *
 * When config.bypassCanUse is true, the ability's onCanUseEvents list is
 * cleared via reflection before use() and restored when the goal stops.
 *
 * Movement goals are NEVER disabled. The NPC can walk and fight freely.
 */
public class NPCAbilityGoal extends Goal
{
    private static final Logger LOGGER = LogManager.getLogger("fennevel");

    private static final long DEFAULT_COOLDOWN_MS     = 5000;
    private static final int  DEFAULT_MAX_CONTINUOUS   = 60;   // safety cap in ticks

    // ── Cannon Ball override ──────────────────────────────────────────────────
    // Genkotsu Meteor needs a Cannon Ball in the offhand. One is equipped when
    // the ability starts and removed when the goal stops.
    private static final String GENKOTSU_METEOR_ID = "cartaddon:genkotsu_meteor";

    // ── Cached reflection members ─────────────────────────────────────────────
    /** Accesses Ability.onCanUseEvents for the conditional bypass. */
    private static volatile Field onCanUseEventsField = null;

    // ContinuousComponent.doTick(LivingEntity)
    private static volatile Method continuousDoTickMethod = null;

    // ChargeComponent.doTick(LivingEntity)
    private static volatile Method chargeDoTickMethod = null;

    // Ability.isOGCD
    private static volatile Field isOGCDField = null;

    // ContinuousComponent.isParallel — set to true for permanent abilities.
    private static volatile Field isParallelField = null;

    // AltModeComponent.currentMode — holds the currently active alt-mode enum.
    // forceAltMode writes it here directly.
    private static volatile Field altModeCurrentModeField = null;

    static {
        try {
            // Resolved by name; the enum constant is looked up at fire-time.
            Class<?> altModeClass = Class.forName("xyz.pixelatedw.mineminenomi.api.abilities.components.AltModeComponent");
            altModeCurrentModeField = altModeClass.getDeclaredField("currentMode");
            altModeCurrentModeField.setAccessible(true);
        } catch (Exception e) {
            // forceAltMode will log a warning and skip
            LOGGER.warn("[MMNM-NPC] Could not cache AltModeComponent.currentMode field: {}", e.getMessage());
        }

        try {
            onCanUseEventsField = Ability.class.getDeclaredField("onCanUseEvents");
            onCanUseEventsField.setAccessible(true);
        } catch (Exception e) {
            // bypassCanUse will then fire without clearing the events
            LOGGER.warn("[MMNM-NPC] Could not cache onCanUseEvents field: {}", e.getMessage());
        }
        try {
            continuousDoTickMethod = ContinuousComponent.class
                    .getDeclaredMethod("doTick", LivingEntity.class);
            continuousDoTickMethod.setAccessible(true);
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] Could not cache ContinuousComponent.doTick: {}", e.getMessage());
        }
        try {
            chargeDoTickMethod = ChargeComponent.class
                    .getDeclaredMethod("doTick", LivingEntity.class);
            chargeDoTickMethod.setAccessible(true);
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] Could not cache ChargeComponent.doTick: {}", e.getMessage());
        }
        try {
            isOGCDField = Ability.class
                    .getDeclaredField("isOGCD");
            isOGCDField.setAccessible(true);
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] Could not cache isOGCD field: {}", e.getMessage());
        }
        try {
            isParallelField = ContinuousComponent.class
                    .getDeclaredField("isParallel");
            isParallelField.setAccessible(true);
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] Could not cache isParallel field: {}", e.getMessage());
        }
    }

    private final MobEntity       entity;
    private final IAbility        ability;
    private final AbilityEntry    config;
    private final AbilityCondition cond;
    private final boolean         needsCannonBall;
    private long                  readyAtMs;

    /** Tick counter for continuous abilities. Resets on start and when a charge ends. */
    private int continuousTicks = 0;
    /** Total number of times this goal has started. Used to skip re-use of permanent abilities. */
    private int fireCount = 0;
    /** True when the ability was charging on the previous tick. */
    private boolean wasChargingLastTick = false;
    /**
     * How many additional fire shots are still queued in the current barrage.
     * Set to (repeatCount - 1) at the START of each barrage so repeatCount=5
     * gives 5 total fires.  Decremented by tick() as each follow-up shot fires.
     * start() is never called for follow-up shots — only the first shot goes
     * through canUse()/start().
     */
    private int pendingRepeats = 0;
    /** Ticks elapsed since the last use() call (initial or follow-up). Used to pace barrage shots. */
    private int ticksSinceLastFire = 0;
    /**
     * 0-based index of the CURRENT shot in the barrage batch.
     * Reset to 0 at the start of each new barrage; incremented each follow-up fire.
     * Used by lookInDirection() to aim each shot at its target angle.
     */
    private int repeatIndex = 0;

    /**
     * Saved onCanUseEvents list — restored when the goal stops if bypassCanUse cleared it.
     */
    private List savedOnCanUseEvents = null;

    // ── Debug diagnostics ────────────────────────────────────────────────────
    private long lastDiagLogMs = 0;
    private static final long DIAG_LOG_INTERVAL_MS = 5000;

    /** Exposes the live ability instance. */
    public IAbility getAbility() { return ability; }

    public NPCAbilityGoal(MobEntity entity, IAbility ability, AbilityEntry config)
    {
        this.entity      = entity;
        this.ability     = ability;
        this.config      = config;
        this.cond        = config.getConditions();
        // This is an exact, case-sensitive match against the configured ability id.
        this.needsCannonBall = GENKOTSU_METEOR_ID.equals(config.getAbilityId());
        // The first activation is held back by the configured start delay. Later values come from
        // start(), tick() and stop().
        this.readyAtMs   = System.currentTimeMillis() + config.getStartDelayMs();

        // The flag set is empty, so this goal never claims MOVE, LOOK or TARGET and runs alongside
        // the movement and attack goals.
        this.func_220684_a(EnumSet.noneOf(Goal.Flag.class));
    }

    // ── Goal lifecycle ────────────────────────────────────────────────────────

    @Override
    public boolean func_75250_a()
    {
        long now = System.currentTimeMillis();

        if (!entity.func_70089_S()) {
            if (now >= readyAtMs && now - lastDiagLogMs >= DIAG_LOG_INTERVAL_MS) {
                LOGGER.info("[MMNM-NPC] canUse BLOCKED (entity dead hp={} alive={}): {}",
                        entity.func_110143_aJ(), entity.func_70089_S(), config.getAbilityId());
                lastDiagLogMs = now;
            }
            return false;
        }
        // Server side only.
        if (entity.field_70170_p.func_201670_d()) return false;
        if (now < readyAtMs) return false;

        // Log diagnostics every 5 seconds (throttled to avoid spam)
        boolean doLog = (now - lastDiagLogMs >= DIAG_LOG_INTERVAL_MS);

        // Ability disabled?
        if (isDisabled()) {
            if (doLog) {
                LOGGER.info("[MMNM-NPC] canUse BLOCKED (disabled): {}", config.getAbilityId());
                lastDiagLogMs = now;
            }
            return false;
        }

        if (!checkHealthCondition()) {
            if (doLog) {
                LOGGER.info("[MMNM-NPC] canUse BLOCKED (health {}/{}): {}",
                        (int)entity.func_110143_aJ(), (int)entity.func_110138_aP(), config.getAbilityId());
                lastDiagLogMs = now;
            }
            return false;
        }
        if (!checkPlayerConditions()) {
            if (doLog) {
                LOGGER.info("[MMNM-NPC] canUse BLOCKED (no players in range): {}", config.getAbilityId());
                lastDiagLogMs = now;
            }
            return false;
        }

        LOGGER.info("[MMNM-NPC] canUse=TRUE for {} (fire #{})", config.getAbilityId(), fireCount + 1);
        return true;
    }

    @Override
    public boolean func_75253_b()
    {
        if (!entity.func_70089_S()) return false;
        // Permanent abilities never end on their own.
        if (config.isPermanent()) return true;
        if (isDisabled()) return false;

        // Keep running while actively charging.
        Optional<ChargeComponent> charge = ability.getComponent(ModAbilityKeys.CHARGE);
        if (charge.isPresent() && charge.get().isCharging()) return true;

        // Keep running while barrage shots are still queued.
        // This prevents the goal from ending between shots.
        if (pendingRepeats > 0) return true;

        // Keep running while a continuous ability is active.
        Optional<ContinuousComponent> cont = ability.getComponent(ModAbilityKeys.CONTINUOUS);
        if (cont.isPresent() && cont.get().isContinuous()) {
            // Safety cap on how long the continuous phase may keep the goal running.
            int maxTicks = config.getMaxContinuousTicks() > 0
                ? config.getMaxContinuousTicks()
                : DEFAULT_MAX_CONTINUOUS;
            // The budget is counted in tick() calls and only on ticks when the ability is not
            // charging. A configured value of 0 or less uses DEFAULT_MAX_CONTINUOUS, which is 60
            // ticks.
            return continuousTicks < maxTicks;
        }

        return false;
    }

    @Override
    public void func_75249_e()
    {
        continuousTicks     = 0;
        wasChargingLastTick = false;
        fireCount++;
        int repeatCount = Math.max(1, config.getRepeatCount());
        // repeatCount 5 gives pendingRepeats 4, because start() fires the first shot itself. A
        // configured count of 0 or less is raised to 1, which means a single shot and no barrage.
        // A permanent ability gets no follow-up shots: each use() would toggle it off.
        pendingRepeats   = config.isPermanent() ? 0 : repeatCount - 1;
        ticksSinceLastFire = 0;
        repeatIndex      = 0;

        // ── Permanent re-start guard ─────────────────────────────────────────
        // A permanent ability is only used on its first start. Later starts skip
        // use() (which would toggle it) and only schedule the next canUse().
        if (config.isPermanent() && fireCount > 1) {
            LOGGER.info("[MMNM-NPC] permanent '{}' re-started (fire #{}) — skipping use() to prevent toggle",
                config.getAbilityId(), fireCount);
            // Only readyAtMs is changed here; pendingRepeats is 0 for permanent abilities, so
            // tick() fires no barrage shots either.
            long cooldownMs = config.isNoCooldown() ? 0
                : (config.getCooldownMs() > 0 ? config.getCooldownMs() : DEFAULT_COOLDOWN_MS);
            readyAtMs = System.currentTimeMillis() + cooldownMs;
            return;
        }
        // ─────────────────────────────────────────────────────────────────────

        if (!config.isPermanent() || fireCount == 1) {
            LOGGER.info("[MMNM-NPC] start() #{} for {}{}", fireCount,
                    config.getAbilityId(), config.isPermanent() ? " [PERMANENT]" : "");
            if (config.getRepeatCount() > 1) {
                LOGGER.info("[MMNM-NPC]   BARRAGE MODE: {} repeats, interval={} ticks, allDirections={}",
                        config.getRepeatCount(), config.getRepeatIntervalTicks(),
                        config.isFireInAllDirections());
            }
            if (config.isNoCooldown()) {
                LOGGER.info("[MMNM-NPC]   NO COOLDOWN MODE");
            }
        }

        // Always look at target before firing (initial shot uses slot 0)
        if (config.isFireInAllDirections() && config.getRepeatCount() > 1) {
            lookInDirection(repeatIndex, config.getRepeatCount());
        } else {
            lookAtNearestTarget();
        }

        // For non-permanent abilities, stop any lingering continuity before use().
        // Permanent abilities keep their continuity running.
        if (!config.isPermanent()) {
            ability.getComponent(ModAbilityKeys.CONTINUOUS).ifPresent(comp -> {
                if (comp.isContinuous()) {
                    LOGGER.info("[MMNM-NPC] pre-fire stopContinuity for {}", config.getAbilityId());
                    comp.stopContinuity(entity);
                }
            });
        }

        // Reset ability cooldown, pool usage and global cooldown before firing.
        resetMMNMState();

        // Mark the continuous component of permanent abilities as parallel.
        if (config.isPermanent() && isParallelField != null) {
            ability.getComponent(ModAbilityKeys.CONTINUOUS).ifPresent(comp -> {
                try {
                    isParallelField.set(comp, true);
                    LOGGER.info("[MMNM-NPC] Set isParallel=true for permanent {}",
                            config.getAbilityId());
                } catch (Exception e) {
                    LOGGER.warn("[MMNM-NPC] Could not set isParallel for {}: {}",
                            config.getAbilityId(), e.getMessage());
                }
            });
        }

        // Equip cannon ball in offhand if required (Genkotsu Meteor).
        if (needsCannonBall) equipCannonBall();

        // Force the configured AltModeComponent mode before use().
        if (config.getForceAltMode() != null && !config.getForceAltMode().isEmpty()) {
            // The mode is written before use(), so the ability reads the forced mode when it
            // fires.
            forceAltModeOnAbility(ability, config.getForceAltMode());
        }

        // ── Server-side state snapshot before use() ──────────────────────────
        LOGGER.info("[MMNM-NPC][SERVER] pre-use abilityClass={} for {}",
                ability.getClass().getSimpleName(), config.getAbilityId());
        // This block only reads and logs the current mode and does not change any state.
        if (altModeCurrentModeField != null) {
            try {
                Class<?> _altModeCls = Class.forName(
                    "xyz.pixelatedw.mineminenomi.api.abilities.components.AltModeComponent");
                for (Field _dbgF : getAllFields(ability.getClass())) {
                    _dbgF.setAccessible(true);
                    Object _dbgVal;
                    try { _dbgVal = _dbgF.get(ability); } catch (Exception _e) { continue; }
                    if (_dbgVal != null && _altModeCls.isInstance(_dbgVal)) {
                        Object _dbgMode = altModeCurrentModeField.get(_dbgVal);
                        LOGGER.info("[MMNM-NPC][SERVER] pre-use altMode currentMode={} for {}",
                                _dbgMode, config.getAbilityId());
                        break;
                    }
                }
            } catch (Exception _e) {
                LOGGER.warn("[MMNM-NPC][SERVER] pre-use altMode read failed: {}", _e.getMessage());
            }
        }
        // ─────────────────────────────────────────────────────────────────────

        // Fire the ability
        if (config.isBypassCanUse()) {
            // Temporarily clear canUse condition events so the ability skips
            // its use conditions; they are restored when the goal stops.
            clearCanUseEvents();
            try { ability.use(entity); }
            catch (ClassCastException cce) {
                LOGGER.warn("[MMNM-NPC] ClassCastException in ability.use() for {} — cartaddon/MMNM version mismatch (effect may still have fired): {}",
                        config.getAbilityId(), cce.getMessage());
            } catch (Exception use_ex) {
                LOGGER.warn("[MMNM-NPC] Unexpected error in ability.use() for {}: {}",
                        config.getAbilityId(), use_ex.getMessage());
            }
        } else {
            try { ability.use(entity); }
            catch (ClassCastException cce) {
                LOGGER.warn("[MMNM-NPC] ClassCastException in ability.use() for {} — cartaddon/MMNM version mismatch (effect may still have fired): {}",
                        config.getAbilityId(), cce.getMessage());
            } catch (Exception use_ex) {
                LOGGER.warn("[MMNM-NPC] Unexpected error in ability.use() for {}: {}",
                        config.getAbilityId(), use_ex.getMessage());
            }
        }

        // ── Server-side state snapshot after use() ───────────────────────────
        LOGGER.info("[MMNM-NPC][SERVER] post-use abilityClass={} for {}",
                ability.getClass().getSimpleName(), config.getAbilityId());
        try {
            IDevilFruit _dfPost = DevilFruitCapability.get(entity);
            String _postMorph = _dfPost != null
                ? _dfPost.getCurrentMorph().map(m -> m.getClass().getSimpleName()).orElse("EMPTY")
                : "NULL-CAPABILITY";
            String _zoanPt = _dfPost != null ? _dfPost.getZoanPoint() : "N/A";
            LOGGER.info("[MMNM-NPC][SERVER] post-use getCurrentMorph()={} zoanPoint='{}' for {}",
                    _postMorph, _zoanPt, config.getAbilityId());
        } catch (Exception _e) {
            LOGGER.warn("[MMNM-NPC][SERVER] post-use capability read failed: {}", _e.getMessage());
        }
        // ─────────────────────────────────────────────────────────────────────

        // For permanent abilities: if use() did not start the continuity,
        // trigger it now.
        if (config.isPermanent()) {
            ability.getComponent(ModAbilityKeys.CONTINUOUS).ifPresent(comp -> {
                if (!comp.isContinuous()) {
                    comp.triggerContinuity(entity);
                    LOGGER.info("[MMNM-NPC] triggerContinuity (start) for {} — isContinuous after={}",
                            config.getAbilityId(),
                            ability.getComponent(ModAbilityKeys.CONTINUOUS)
                                .map(ContinuousComponent::isContinuous).orElse(false));
                }
            });
        }

        // ── Diagnostic: what state is the ability in after use()? ──────────
        // If neither isCharging nor isContinuous is true, use() was rejected.
        boolean chargingNow = ability.getComponent(ModAbilityKeys.CHARGE)
                .map(ChargeComponent::isCharging).orElse(false);
        boolean continuousNow = ability.getComponent(ModAbilityKeys.CONTINUOUS)
                .map(ContinuousComponent::isContinuous).orElse(false);
        LOGGER.info("[MMNM-NPC] post-use for {} — isCharging={} isContinuous={} " +
                "(if both false, canUse() blocked it)",
                config.getAbilityId(), chargingNow, continuousNow);

        // Force-start charging with the configured duration if use() did not.
        if (!chargingNow && config.getForceChargeDuration() > 0) {
            ability.getComponent(ModAbilityKeys.CHARGE).ifPresent(comp -> {
                comp.startCharging(entity, config.getForceChargeDuration());
                boolean started = comp.isCharging();
                LOGGER.info("[MMNM-NPC] force-startCharging({}) for {} — started={}",
                        config.getForceChargeDuration(), config.getAbilityId(), started);
            });
        }

        // Force-trigger continuity with the configured duration if use() did not.
        if (!continuousNow && config.getForceContinuousDuration() > 0) {
            ability.getComponent(ModAbilityKeys.CONTINUOUS).ifPresent(comp -> {
                if (!comp.isContinuous()) {
                    comp.triggerContinuity(entity, config.getForceContinuousDuration());
                    boolean started = comp.isContinuous();
                    LOGGER.info("[MMNM-NPC] force-triggerContinuity({}) for {} — started={}",
                            config.getForceContinuousDuration(), config.getAbilityId(), started);
                }
            });
        }

        NPCScriptBridge.fireAbilityUsed(entity, config, fireCount);

        // On the first fire of a permanent morph ability, apply the configured
        // hitbox dimensions, or derive them from the current morph.
        if (config.isPermanent() && fireCount == 1 && ability instanceof MorphAbility2) {
            if (config.hasMorphDimensions()) {
                // Explicit custom hitbox dimensions from the config
                NPCEventHandler.applyMorphHitbox(entity, config.getMorphWidth(), config.getMorphHeight());
            } else {
                // No hitbox config → derive dimensions from the current morph
                try {
                    IDevilFruit df = DevilFruitCapability.get(entity);
                    if (df != null && df.getCurrentMorph().isPresent()) {
                        NPCEventHandler.tryAutoMorphHitbox(
                            entity, df.getCurrentMorph().get());
                    }
                } catch (Exception ignored) {}
            }
        }

        // Schedule next activation.
        //   noCooldown=true  → ready immediately
        //   pendingRepeats>0 → wait until the barrage finishes; tick() schedules
        //                      the next activation after the last shot
        //   cooldown=0       → use DEFAULT_COOLDOWN_MS as a sane minimum
        //   cooldown>0       → obey the configured cooldown between re-activations
        long cooldownMs;
        if (config.isNoCooldown()) {
            cooldownMs = 0;
        } else if (pendingRepeats > 0) {
            // Half of Long.MAX_VALUE keeps canUse() blocked while the barrage runs. Adding
            // currentTimeMillis() to it still fits in a long, while adding it to Long.MAX_VALUE
            // would overflow to a negative time that is already past. tick() replaces this value
            // after the last shot.
            cooldownMs = Long.MAX_VALUE / 2; // effectively never
        } else {
            cooldownMs = config.getCooldownMs() > 0 ? config.getCooldownMs() : DEFAULT_COOLDOWN_MS;
        }
        readyAtMs = System.currentTimeMillis() + cooldownMs;
        LOGGER.info("[MMNM-NPC] next fire for {} in {}ms (pendingRepeats={})",
                config.getAbilityId(), cooldownMs, pendingRepeats);
    }

    @Override
    public void func_75246_d()
    {
        // Read charging state BEFORE updating wasChargingLastTick
        boolean isCharging = ability.getComponent(ModAbilityKeys.CHARGE)
                .map(ChargeComponent::isCharging).orElse(false);

        // Charge just completed: restart the continuous tick counter.
        if (wasChargingLastTick && !isCharging) {
            continuousTicks    = 0;
        }
        wasChargingLastTick = isCharging;

        // Only count ticks while not charging, so the cap doesn't include charge time.
        if (!isCharging) {
            continuousTicks++;
        }

        // Re-aiming every tick keeps the target set even between shots. A barrage shot then
        // overrides this with its own look direction.
        lookAtNearestTarget();

        // Clear any leftover GCD on the entity for bypass abilities.
        if (config.isBypassCanUse()) {
            try {
                IGCD gcd = GCDCapability.get(entity);
                if (gcd != null && gcd.isOnGCD()) {
                    // The loop is bounded by the larger of the default GCD plus 10 and 30 ticks.
                    // For example, a default of 15 gives 30 iterations and a default of 40 gives
                    // 50. This keeps the loop finite if isOnGCD() never becomes false.
                    int safety = Math.max(gcd.getDefaultGCD() + 10, 30);
                    for (int t = 0; gcd.isOnGCD() && t < safety; t++) gcd.tickGCD();
                }
            } catch (Exception ignored) {}
        }

        // ── Continuous re-trigger (permanent abilities only) ─────────────────
        // Only re-trigger if the continuity has ended.
        if (config.isPermanent()) {
            // Permanent continuity is restarted whenever it lapses. doTick() is not invoked for
            // permanent abilities below.
            ability.getComponent(ModAbilityKeys.CONTINUOUS).ifPresent(comp -> {
                if (!comp.isContinuous()) {
                    comp.triggerContinuity(entity);
                }
            });
        }

        // ── Charge doTick ────────────────────────────────────────────────────
        // Advance the charge directly each tick through the private doTick().
        if (chargeDoTickMethod != null) {
            // The charge is advanced directly on every tick where it is charging.
            ability.getComponent(ModAbilityKeys.CHARGE).ifPresent(comp -> {
                if (comp.isCharging()) {
                    try { chargeDoTickMethod.invoke(comp, entity); }
                    catch (Exception e) { LOGGER.warn("[MMNM-NPC] chargeDoTick error for {}: {}", config.getAbilityId(), e.getMessage()); }
                }
            });
        }

        // ── ContinuousComponent.doTick() ─────────────────────────────────────
        // Run the continuous behaviour each tick for non-permanent abilities.
        if (!config.isPermanent() && continuousDoTickMethod != null) {
            ability.getComponent(ModAbilityKeys.CONTINUOUS).ifPresent(comp -> {
                if (comp.isContinuous()) {
                    try { continuousDoTickMethod.invoke(comp, entity); }
                    catch (Exception e) { LOGGER.warn("[MMNM-NPC] continuousDoTick error for {}: {}", config.getAbilityId(), e.getMessage()); }
                }
            });
        }

        // Count down to the next barrage shot.
        // Only runs when pendingRepeats > 0 (barrage still queued).
        if (pendingRepeats > 0) {
            ticksSinceLastFire++;

            int interval = Math.max(0, config.getRepeatIntervalTicks());
            // An interval of 0 or 1 fires one follow-up shot on every tick, since
            // ticksSinceLastFire is incremented before this check. With interval 3, shots come
            // three ticks apart.
            if (ticksSinceLastFire >= interval) {
                // Time to fire the next shot
                ticksSinceLastFire = 0;
                // The index is advanced before aiming, so follow-up shots use slots 1..N-1 and
                // slot 0 stays with the shot fired in start(). With N=4 the shots point at 0°,
                // 90°, 180° and 270°.
                repeatIndex++;   // advance to next slot
                pendingRepeats--;

                // Rotate look slot AFTER advancing index (0-based per shot)
                if (config.isFireInAllDirections()) {
                    lookInDirection(repeatIndex, config.getRepeatCount());
                } else {
                    lookAtNearestTarget();
                }

                // Reset state for the next shot
                resetMMNMState();

                LOGGER.info("[MMNM-NPC] BARRAGE fire #{}/{} for {} (pendingRepeats={})",
                        repeatIndex + 1, config.getRepeatCount(), config.getAbilityId(),
                        pendingRepeats);

                try {
                    ability.use(entity);
                } catch (ClassCastException barrage_cce) {
                    LOGGER.warn("[MMNM-NPC] ClassCastException in barrage fire for {}: {}",
                            config.getAbilityId(), barrage_cce.getMessage());
                } catch (Exception barrage_ex) {
                    LOGGER.warn("[MMNM-NPC] Unexpected error in barrage fire for {}: {}",
                            config.getAbilityId(), barrage_ex.getMessage());
                }

                // After the last shot, schedule next barrage cooldown.
                // Without this, readyAtMs stays at the far-future value set in start().
                if (pendingRepeats <= 0) {
                    long cooldownMs = config.isNoCooldown()
                            ? 0
                            : (config.getCooldownMs() > 0 ? config.getCooldownMs() : DEFAULT_COOLDOWN_MS);
                    readyAtMs = System.currentTimeMillis() + cooldownMs;
                    LOGGER.info("[MMNM-NPC] BARRAGE complete for {} — next barrage in {}ms",
                            config.getAbilityId(), cooldownMs);
                }
            }
        }
    }
    @Override
    public void func_75251_c()
    {
        NPCScriptBridge.fireAbilityEnded(entity, config, fireCount);
        // A barrage cut short (disabled, or the mob died) would leave readyAtMs at the far-future
        // value from start(), so the next activation gets the normal cooldown instead.
        if (pendingRepeats > 0) {
            readyAtMs = System.currentTimeMillis() + (config.isNoCooldown() ? 0
                : (config.getCooldownMs() > 0 ? config.getCooldownMs() : DEFAULT_COOLDOWN_MS));
        }
        pendingRepeats      = 0;
        ticksSinceLastFire  = 0;
        repeatIndex         = 0;

        // Remove the cannon ball if we equipped it — restore offhand to empty.
        if (needsCannonBall) removeCannonBall();

        // Always restore onCanUseEvents if a bypass was active — even on interrupt
        restoreCanUseEvents();

        // Permanent abilities: make canUse() pass again immediately.
        if (config.isPermanent()) {
            // This makes canUse() pass on the next check so the permanent ability is started
            // again. That start takes the re-start guard path and does not call use().
            readyAtMs = System.currentTimeMillis();
            LOGGER.info("[MMNM-NPC] permanent ability '{}' interrupted, will re-fire immediately",
                    config.getAbilityId());
        } else {
            // Stop continuous/charge components only for non-permanent abilities.
            ability.getComponent(ModAbilityKeys.CONTINUOUS).ifPresent(comp -> comp.stopContinuity(entity));
            ability.getComponent(ModAbilityKeys.CHARGE).ifPresent(comp -> {
                if (comp.isCharging()) comp.forceStopCharging(entity);
            });
            // Stop pool usage so it doesn't stay in use after the goal ends.
            ability.getComponent(ModAbilityKeys.POOL).ifPresent(pool -> {
                pool.stopPoolInUse(entity);
            });
        }
    }

    // ── canUse bypass helpers ─────────────────────────────────────────────────

    /**
     * Replaces the ability's canUse event list with an empty one via reflection
     * so that ability.use() skips its use conditions. The original list is kept
     * for restoreCanUseEvents().
     */
    @SuppressWarnings("unchecked")
    private void clearCanUseEvents()
    {
        if (onCanUseEventsField == null) return;
        // A second clear without a restore in between would save the empty list in place of the
        // original, and the real condition events would be lost. This guard keeps the first saved
        // list until restoreCanUseEvents() has run.
        if (savedOnCanUseEvents != null) return; // already cleared (re-entrant guard)
        try {
            savedOnCanUseEvents = (List) onCanUseEventsField.get(ability);
            onCanUseEventsField.set(ability, new ArrayList<>());
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] clearCanUseEvents error for {}: {}", config.getAbilityId(), e.getMessage());
        }
    }

    /** Restores the saved onCanUseEvents list after a bypassCanUse use(). */
    @SuppressWarnings("unchecked")
    private void restoreCanUseEvents()
    {
        if (onCanUseEventsField == null || savedOnCanUseEvents == null) return;
        try {
            onCanUseEventsField.set(ability, savedOnCanUseEvents);
            // The saved list is cleared only after the write succeeds. If set() throws, a later
            // call can try the restore again.
            savedOnCanUseEvents = null;
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] restoreCanUseEvents error for {}: {}", config.getAbilityId(), e.getMessage());
        }
    }

    // ── Cannon Ball helpers ───────────────────────────────────────────────────

    /** Equips a Cannon Ball in the NPC's offhand for abilities that need one
     *  (e.g. Genkotsu Meteor / cartaddon). */
    private void equipCannonBall()
    {
        try {
            Item cannonBallItem = ModItems.CANNON_BALL.get();
            // An offhand item of a different kind is replaced, and that item is not restored when
            // the goal stops.
            if (entity.func_184582_a(EquipmentSlotType.OFFHAND).func_77973_b() != cannonBallItem) {
                entity.func_184201_a(EquipmentSlotType.OFFHAND, new ItemStack(cannonBallItem));
                LOGGER.info("[MMNM-NPC] Equipped cannon ball for {}", config.getAbilityId());
            }
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] equipCannonBall error for {}: {}", config.getAbilityId(), e.getMessage());
        }
    }

    /** Removes the Cannon Ball from the offhand slot if present.
     *  Called when the goal stops. */
    private void removeCannonBall()
    {
        try {
            Item cannonBallItem = ModItems.CANNON_BALL.get();
            // The offhand is cleared only if it still holds a cannon ball, so an item swapped in
            // meanwhile is left as it is.
            if (entity.func_184582_a(EquipmentSlotType.OFFHAND).func_77973_b() == cannonBallItem) {
                entity.func_184201_a(EquipmentSlotType.OFFHAND, ItemStack.field_190927_a);
                LOGGER.info("[MMNM-NPC] Removed cannon ball for {}", config.getAbilityId());
            }
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] removeCannonBall error for {}: {}", config.getAbilityId(), e.getMessage());
        }
    }

    // ── MMNM state helpers ────────────────────────────────────────────────────

    /**
     * Stops the ability cooldown, releases the pool and clears the global
     * cooldown so the next shot isn't blocked. Called before every shot.
     */
    private void resetMMNMState()
    {
        ability.getComponent(ModAbilityKeys.COOLDOWN).ifPresent(cd -> cd.stopCooldown(entity));
        // The pool is released only while it is in use.
        ability.getComponent(ModAbilityKeys.POOL).ifPresent(pool -> {
            if (pool.isPoolInUse()) pool.stopPoolInUse(entity);
        });
        // Clear any global cooldown so it can't block use()
        try {
            IGCD gcd = GCDCapability.get(entity);
            if (gcd != null && gcd.isOnGCD()) {
                // Tick the GCD down until it ends, bounded by a safety limit.
                int safety = Math.max(gcd.getDefaultGCD() + 10, 30);
                for (int t = 0; gcd.isOnGCD() && t < safety; t++) gcd.tickGCD();
            }
        } catch (Exception ignored) {}
    }

    // ── Condition checks ──────────────────────────────────────────────────────

    private boolean checkHealthCondition()
    {
        float maxHp = entity.func_110138_aP();
        // A max health of 0 or less would make the division give a non-number or infinity, so the
        // health condition counts as met.
        if (maxHp <= 0) return true;
        float pct = (entity.func_110143_aJ() / maxHp) * 100f;
        // Both bounds are inclusive percentages of max health. For example, 10 of 40 HP is 25%,
        // which passes for below=50 and above=0.
        return pct <= cond.getHealthBelowPercent()
                && pct >= cond.getHealthAbovePercent();
    }

    private boolean checkPlayerConditions()
    {
        double maxDist = cond.getMaxPlayerDistance();
        double minDist = cond.getMinPlayerDistance();
        List<PlayerEntity> inRange = new ArrayList<>();
        for (PlayerEntity p : entity.field_70170_p.func_217369_A()) {
            if (p.func_175149_v()) continue;
            double dist = entity.func_70032_d(p);
            // Both distance bounds are inclusive, and spectators are skipped. The count is then
            // checked against the inclusive min/max player range.
            if (dist <= maxDist && dist >= minDist) {
                inRange.add(p);
            }
        }
        int count = inRange.size();
        return count >= cond.getMinNearbyPlayers()
                && count <= cond.getMaxNearbyPlayers();
    }

    private boolean isDisabled()
    {
        // An ability without a disable component is never treated as disabled.
        return ability.getComponent(ModAbilityKeys.DISABLE)
                .map(DisableComponent::isDisabled)
                .orElse(false);
    }

    // ── Targeting ─────────────────────────────────────────────────────────────

    /** Focus the NPC's living combat target, or else the nearest player in range. */
    private void lookAtNearestTarget()
    {
        // Prefer the entity's current combat target (mob it's attacking)
        Entity target = entity.func_70638_az();
        // A dead combat target is replaced by the nearest player. If there is none, the NPC keeps
        // its current look direction.
        if (target == null || !target.func_70089_S()) {
            // Fall back to nearest player
            target = findNearestPlayerInRange();
        }
        if (target != null) {
            // Set combat target if not already set so abilities that look up
            // the attack target find one during ability.use().
            if (entity.func_70638_az() == null || !entity.func_70638_az().func_70089_S()) {
                // The cast is correct for both sources: the attack target is a LivingEntity, and
                // the fallback is a PlayerEntity.
                entity.func_70624_b((LivingEntity) target);
            }
            entity.func_70671_ap().func_75651_a(target, 30f, 30f);
        }
    }

    private PlayerEntity findNearestPlayerInRange()
    {
        double maxDist = cond.getMaxPlayerDistance();
        PlayerEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (PlayerEntity p : entity.field_70170_p.func_217369_A()) {
            if (p.func_175149_v()) continue;
            double d = entity.func_70032_d(p);
            // Only the max distance applies here, and the minimum distance is not checked. This
            // returns null when no non-spectator player is within range.
            if (d <= maxDist && d < closestDist) {
                closestDist = d;
                closest = p;
            }
        }
        return closest;
    }

    /**
     * Directs the NPC's yaw + pitch toward a point on a circle at position
     * (360 / totalSlots * index) degrees. Used to sweep the ability in
     * all directions across multiple shots.
     *
     * @param index      0-based slot for this shot (shot 0 = first shot in the batch)
     * @param totalSlots total number of shots in the batch (= repeatCount)
     */
    private void lookInDirection(int index, int totalSlots)
    {
        // index times 360/N gives the degrees. At 0° sin is 0 and cos is 1, so shot 0 looks toward
        // +Z. The look point is placed at eye height so the pitch stays level.
        double angleDeg = 360.0 / Math.max(1, totalSlots) * index;
        double angleRad = Math.toRadians(angleDeg);
        double dist = 10.0; // arbitrary distance for look vector
        double x = entity.func_226277_ct_() + Math.sin(angleRad) * dist;
        double z = entity.func_226281_cx_() + Math.cos(angleRad) * dist;
        double y = entity.func_226278_cu_() + entity.func_70047_e();
        entity.func_70671_ap().func_75650_a(x, y, z, 30f, 30f);
    }

    /**
     * Forces the AltModeComponent on the given ability to the specified EnumMode
     * constant name immediately before ability.use() is called.
     *
     * Strategy: write the mode directly into AltModeComponent.currentMode via cached
     * reflection.
     */
    private static void forceAltModeOnAbility(IAbility ability, String modeName) {
        // The cached field is required, because the mode cannot be written without it.
        if (altModeCurrentModeField == null) {
            LOGGER.warn("[MMNM-NPC] forceAltMode '{}': AltModeComponent.currentMode field not cached — skipping", modeName);
            return;
        }
        Class<?> altModeClass;
        try {
            altModeClass = Class.forName("xyz.pixelatedw.mineminenomi.api.abilities.components.AltModeComponent");
        } catch (ClassNotFoundException e) {
            LOGGER.warn("[MMNM-NPC] forceAltMode '{}': AltModeComponent class not found — skipping", modeName);
            return;
        }
        Method getAltModeMethod;
        try {
            getAltModeMethod = altModeClass.getMethod("getAltMode");
        } catch (NoSuchMethodException e) {
            LOGGER.warn("[MMNM-NPC] forceAltMode '{}': getAltMode() not found — skipping", modeName);
            return;
        }
        try {
            // Superclass fields are searched as well. The first non-null AltModeComponent found is
            // the only one changed.
            for (Field f : getAllFields(ability.getClass())) {
                f.setAccessible(true);
                Object val;
                try { val = f.get(ability); } catch (Exception ignored) { continue; }
                if (val != null && altModeClass.isInstance(val)) {
                    // A raw Class is needed so that Enum.valueOf can accept a type known only at
                    // runtime.
                    Class modeClass = (Class) getAltModeMethod.invoke(val);
                    if (modeClass == null) {
                        LOGGER.warn("[MMNM-NPC] forceAltMode '{}': AltModeComponent has null modeClass on {}", modeName, ability.getClass().getSimpleName());
                        return;
                    }
                    Enum modeEnum;
                    try {
                        modeEnum = Enum.valueOf(modeClass, modeName);
                    } catch (IllegalArgumentException e) {
                        LOGGER.warn("[MMNM-NPC] forceAltMode '{}': unknown mode constant in {} — valid: {}",
                                modeName, modeClass.getSimpleName(), Arrays.toString(modeClass.getEnumConstants()));
                        return;
                    }
                    // Write the mode directly to the component field — takes effect immediately
                    altModeCurrentModeField.set(val, modeEnum);
                    LOGGER.info("[MMNM-NPC] forceAltMode '{}' written directly to AltModeComponent.currentMode on {}", modeName, ability.getClass().getSimpleName());
                    return;
                }
            }
            LOGGER.warn("[MMNM-NPC] forceAltMode '{}': no AltModeComponent found on {}", modeName, ability.getClass().getSimpleName());
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] forceAltMode '{}' failed on {}: {}", modeName, ability.getClass().getSimpleName(), e.getMessage());
        }
    }

    private static Collection<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // The walk stops at Object so that the fields of Object itself are not returned.
        while (clazz != null && clazz != Object.class) {
            Collections.addAll(fields, clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

}
