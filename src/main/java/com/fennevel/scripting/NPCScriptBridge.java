package com.fennevel.scripting;

import com.fennevel.config.AbilityEntry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.MobEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Bridge between FenneVel and CustomNPCs scripting using java.lang.reflect only.
 *
 * <p>Two callbacks are supported in any CustomNPCs script attached to an NPC:
 *
 * <ul>
 *   <li>{@code onMMNMAbility(event)} — fired the moment MMNM activates an ability.
 *       Set {@code event.damageMultiplier} to scale the outgoing damage.</li>
 *   <li>{@code onMMNMAbilityEnd(event)} — fired when the ability ends.
 *       Useful for cleanup logic.</li>
 * </ul>
 *
 * <p>The bridge uses plain {@code java.lang.reflect} to access CustomNPCs internals.
 *
 * <p>All reflection lookups are performed once on first call and cached in static
 * fields. If any class or method is not found the bridge logs a message, disables
 * itself and MMNM ability execution is never affected.
 */
public final class NPCScriptBridge {

    private static final Logger LOGGER = LogManager.getLogger("fennevel");

    // ── Cached reflection targets ─────────────────────────────────────────────

    private static volatile boolean   lookupAttempted       = false;

    private static Class<?>           entityNPCInterfaceClass = null;
    /** {@code EntityNPCInterface.script} field. */
    private static Field              scriptField             = null;
    /** {@code IScriptHandler.getScripts()}. */
    private static Method             getScriptsMethod        = null;
    /** {@code ScriptContainer.run(String, Object)}, made accessible. */
    private static Method             runMethod               = null;

    /**
     * Per-entity damage multipliers written by {@code onMMNMAbility} scripts.
     * Keyed by entity ID.
     */
    public static final Map<Integer, Float> damageMultipliers =
            Collections.synchronizedMap(new HashMap<>());

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Fires the {@code onMMNMAbility} script callback on {@code entity},
     * populating a fresh {@link MMNMAbilityEvent}.
     *
     * <p>After this method returns, {@link NPCScriptBridge#damageMultipliers} will
     * contain an entry for the entity's ID reflecting whatever
     * {@code event.damageMultiplier} was set to by the script (1.0 by default).
     *
     * @param entity    the NPC activating the ability
     * @param config    the ability configuration
     * @param fireCount how many times this ability has fired on the entity
     * @return the populated {@link MMNMAbilityEvent} (with {@code damageMultiplier} set)
     */
    public static MMNMAbilityEvent fireAbilityUsed(MobEntity entity, AbilityEntry config,
                                                   int fireCount) {
        // The config values are copied into a new event on every call, so a multiplier a script
        // set on an earlier event never carries over; each fire starts again at 1.0.
        MMNMAbilityEvent event = new MMNMAbilityEvent(
                config.getAbilityId(),
                config.getAbilitySlot(),
                fireCount,
                config.getCooldownMs(),
                config.isPermanent());

        // The script runs before the put below, so the stored multiplier is whatever the script
        // left on the event. If the bridge is disabled or the entity is not a CustomNPCs NPC, it
        // stays 1.0.
        runScriptCallback(entity, "onMMNMAbility", event);

        // Persist the (potentially script-updated) damage multiplier so it
        // can be read later.
        damageMultipliers.put(entity.func_145782_y(), event.damageMultiplier);

        // The caller gets the same event object the script saw, so it can read damageMultiplier
        // directly instead of looking it up in the map.
        return event;
    }

    /**
     * Fires the {@code onMMNMAbilityEnd} script callback on {@code entity}.
     *
     * @param entity    the NPC whose ability ended
     * @param config    the ability configuration
     * @param fireCount the ability's fire count (for informational purposes)
     */
    public static void fireAbilityEnded(MobEntity entity, AbilityEntry config, int fireCount) {
        MMNMAbilityEvent event = new MMNMAbilityEvent(
                config.getAbilityId(),
                config.getAbilitySlot(),
                fireCount,
                config.getCooldownMs(),
                config.isPermanent());

        // The end event also starts at 1.0, so unless the end script sets a value, the put below
        // resets the entity's stored multiplier to 1.0.
        runScriptCallback(entity, "onMMNMAbilityEnd", event);

        // Read any final multiplier change from the end-of-ability callback.
        damageMultipliers.put(entity.func_145782_y(), event.damageMultiplier);
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    /**
     * Executes {@code functionName(event)} on all {@code ScriptContainer}s
     * attached to {@code entity} via {@code EntityNPCInterface.script → IScriptHandler.getScripts()}.
     *
     * <p>No-op if the bridge was not initialised or {@code entity} is not an
     * {@code EntityNPCInterface} instance.
     */
    private static void runScriptCallback(MobEntity entity, String functionName,
                                          MMNMAbilityEvent event) {
        ensureReflectionSetup();
        // A null class is the single "disabled" flag. Every failed lookup step clears it, so the
        // other cached members are only used when all four lookups succeeded.
        if (entityNPCInterfaceClass == null) return; // CN not loaded or setup failed

        // Entities that are not CustomNPCs NPCs are skipped quietly and get no callback.
        if (!entityNPCInterfaceClass.isInstance(entity)) return;

        try {
            Object dataScript = scriptField.get(entity);
            // An NPC with no script handler is a no-op, not an error.
            if (dataScript == null) return;

            @SuppressWarnings("unchecked")
            List<Object> containers = (List<Object>) getScriptsMethod.invoke(dataScript);
            if (containers == null || containers.isEmpty()) return;

            for (Object container : containers) {
                // Each container is wrapped on its own, so one script that throws does not stop
                // the callback from reaching the remaining containers.
                try {
                    runMethod.invoke(container, functionName, event);
                } catch (Exception ex) {
                    LOGGER.warn("[MMNM-NPC] Script error in {} for entity {}: {}",
                            functionName,
                            entity.func_145748_c_().getString(),
                            ex.getMessage());
                }
            }
        } catch (Exception ex) {
            // An outer failure, such as the field read or getScripts, is logged and swallowed so
            // ability execution goes on without script effects.
            LOGGER.warn("[MMNM-NPC] NPCScriptBridge reflection error ({}): {}",
                    functionName, ex.getMessage());
        }
    }

    private static void ensureReflectionSetup() {
        // Setup is tried only once, even after a failure, so a missing CustomNPCs is not searched
        // for on every ability. Two threads arriving together can both pass this check before the
        // flag is set.
        if (lookupAttempted) return;
        lookupAttempted = true;

        // 1. Locate EntityNPCInterface
        try {
            // The class is looked up by name so that this mod loads and runs without CustomNPCs on
            // the classpath.
            entityNPCInterfaceClass = Class.forName("noppes.npcs.entity.EntityNPCInterface");
        } catch (ClassNotFoundException ex) {
            LOGGER.info("[MMNM-NPC] CustomNPCs not on classpath \u00e2\u20ac\u201d script callbacks disabled");
            return;
        }

        // 2. Resolve the 'script' field
        try {
            scriptField = entityNPCInterfaceClass.getDeclaredField("script");
            // The field may be non-public, so access is forced here once and the result is cached
            // for every later read.
            scriptField.setAccessible(true);
        } catch (NoSuchFieldException ex) {
            LOGGER.warn("[MMNM-NPC] EntityNPCInterface.script field not found \u00e2\u20ac\u201d script callbacks disabled: {}", ex.getMessage());
            // Clearing the class here turns the bridge off even though the class itself was found.
            entityNPCInterfaceClass = null;
            return;
        }

        // 3. Resolve IScriptHandler.getScripts()
        try {
            Class<?> scriptHandlerInterface = Class.forName("noppes.npcs.controllers.IScriptHandler");
            getScriptsMethod = scriptHandlerInterface.getDeclaredMethod("getScripts");
        } catch (Exception ex) {
            LOGGER.warn("[MMNM-NPC] IScriptHandler.getScripts() not found \u00e2\u20ac\u201d script callbacks disabled: {}", ex.getMessage());
            entityNPCInterfaceClass = null;
            return;
        }

        // 4. Resolve ScriptContainer.run(String, Object) and make it accessible
        try {
            Class<?> scriptContainerClass = Class.forName("noppes.npcs.controllers.ScriptContainer");
            runMethod = scriptContainerClass.getDeclaredMethod("run", String.class, Object.class);
            // Accessibility is forced once here so the invoke per container does not fail on a
            // non-public method.
            runMethod.setAccessible(true);
        } catch (Exception ex) {
            LOGGER.warn("[MMNM-NPC] ScriptContainer.run(String,Object) not found \u00e2\u20ac\u201d script callbacks disabled: {}", ex.getMessage());
            entityNPCInterfaceClass = null;
            return;
        }

        LOGGER.info("[MMNM-NPC] CustomNPCs scripting bridge initialised successfully " +
                "(onMMNMAbility / onMMNMAbilityEnd callbacks + damage multiplier active)");
    }

    private NPCScriptBridge() {}
}
