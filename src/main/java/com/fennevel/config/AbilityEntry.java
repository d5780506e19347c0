/*
 * Describes one ability assigned to an NPC profile: the ability id, goal priority, slot, timing,
 * forced charge, continuous and alt-mode values, an optional morph size, and an AbilityCondition.
 * Cooldown and start delay are in milliseconds, while the continuous limit and repeat interval are
 * in ticks. Values are exposed only through getters, and hasMorphDimensions is the one derived
 * value.
 */
package com.fennevel.config;

public class AbilityEntry {

    /**
     * Defaults to an empty id, so an entry that names no ability carries "".
     */
    private String abilityId = "";
    private int goalPriority = 3;
    private boolean bypassCanUse = false;
    private boolean permanent = false;

    /**
     * Slot to assign the ability to; -1 by default.
     */
    private int abilitySlot = -1;

    private int maxContinuousTicks = 0;

    /**
     * Per-ability cooldown in milliseconds.
     */
    private long cooldownMs = 0;

    /**
     * Delay in milliseconds before the ability fires for the first time.
     */
    private long startDelayMs = 0;

    // Morph/Fruit power forcing fields
    private float forceChargeDuration = 0.0f;
    private float forceContinuousDuration = 0.0f;
    private String forceAltMode = "";
    // Morph dimensions override (blocks), only used when both are positive
    private float morphWidth = 0.0f;
    private float morphHeight = 0.0f;

    private boolean noCooldown = false;

    // How many times to fire the ability
    private int repeatCount = 1;

    private int repeatIntervalTicks = 0;

    private boolean fireInAllDirections = false;

    /**
     * Each entry creates its own AbilityCondition, so a default entry has non-null conditions that
     * are not shared with other entries.
     */
    private AbilityCondition conditions = new AbilityCondition();

    public String getAbilityId() {
        return abilityId;
    }

    public int getGoalPriority() {
        return goalPriority;
    }

    public boolean isBypassCanUse() {
        return bypassCanUse;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public int getAbilitySlot() {
        return abilitySlot;
    }

    public int getMaxContinuousTicks() {
        return maxContinuousTicks;
    }

    public long getCooldownMs() {
        return cooldownMs;
    }

    public long getStartDelayMs() {
        return startDelayMs;
    }

    public float getForceChargeDuration() {
        return forceChargeDuration;
    }

    public float getForceContinuousDuration() {
        return forceContinuousDuration;
    }

    public String getForceAltMode() {
        return forceAltMode;
    }

    public float getMorphWidth() {
        return morphWidth;
    }

    public float getMorphHeight() {
        return morphHeight;
    }

    /**
     * Width 1.5 with height 2.0 gives true, while width 1.5 with the default height of 0 gives
     * false, so setting only one dimension reports no override.
     */
    public boolean hasMorphDimensions() {
        return morphWidth > 0 && morphHeight > 0;
    }

    public boolean isNoCooldown() {
        return noCooldown;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getRepeatIntervalTicks() {
        return repeatIntervalTicks;
    }

    public boolean isFireInAllDirections() {
        return fireInAllDirections;
    }

    public AbilityCondition getConditions() {
        return conditions;
    }
}
