package com.fennevel.scripting;

/**
 * Object passed to CustomNPCs scripts when MMNM fires an ability on an NPC.
 *
 * <p>Scripts can inspect the basic fields and optionally override
 * {@link #damageMultiplier} to scale the ability's damage output.
 *
 * <h3>Script usage</h3>
 * <pre>
 * function onMMNMAbility(event) {
 *     if (event.abilityId == "punch" &amp;&amp; event.fireCount &gt;= 3) {
 *         event.damageMultiplier = 2.0; // double damage on 3rd+ punch
 *     }
 *     var API = Java.type("java.lang.System");
 *     API.out.println("NPC used ability: " + event.abilityId);
 * }
 *
 * function onMMNMAbilityEnd(event) {
 *     // ability just finished — e.g. alter AI behaviour, fire particles, etc.
 * }
 * </pre>
 */
public class MMNMAbilityEvent {

    /** The ability identifier, e.g. {@code "punch"} or {@code "dividing_speed"}. */
    public final String abilityId;

    /** MMNM ability slot. */
    public final int    slot;

    /** How many times this ability has fired on the NPC. */
    public final int    fireCount;

    /** Ability cooldown in milliseconds. */
    public final long   cooldownMs;

    /** True when the ability is marked permanent. */
    public final boolean isPermanent;

    /**
     * Damage multiplier for the ability.  Defaults to {@code 1.0f} (no change).
     *
     * <p>Set this inside {@code onMMNMAbility} to scale damage up or down.
     * Values above 1.0 increase damage; values below 1.0 reduce it.
     */
    public float damageMultiplier = 1.0f;

    /**
     * Every field except damageMultiplier is final and set only here, so a script can change the
     * multiplier but not the ability data it reads.
     */
    public MMNMAbilityEvent(String abilityId, int slot, int fireCount,
                            long cooldownMs, boolean isPermanent) {
        this.abilityId  = abilityId;
        this.slot       = slot;
        this.fireCount  = fireCount;
        this.cooldownMs = cooldownMs;
        this.isPermanent = isPermanent;
    }
}
