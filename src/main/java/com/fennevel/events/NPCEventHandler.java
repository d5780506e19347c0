package com.fennevel.events;

import com.fennevel.config.AbilityEntry;
import com.fennevel.config.NPCProfile;
import com.fennevel.config.ProfileLoader;
import com.fennevel.goals.NPCAbilityGoal;
import com.fennevel.scripting.NPCScriptBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntitySize;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.ai.goal.Goal;
import net.minecraft.entity.ai.goal.GoalSelector;
import net.minecraft.entity.ai.goal.PrioritizedGoal;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.ObfuscationReflectionHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xyz.pixelatedw.mineminenomi.api.ModRegistries;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.api.abilities.MorphAbility2;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.IHakiData;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncDevilFruitPacket;
import xyz.pixelatedw.mineminenomi.wypi.WyNetwork;

/**
 * Hooks into Forge lifecycle events to inject and maintain AI goals on NPC
 * entities.
 *
 *     On EntityJoinWorld: injects abilities and initialises haki exp.
 *     Every 10 ticks     : re-injects goals if CustomNPCs cleared the selector.
 *     Every 20 ticks     : re-applies a morphed hitbox override, if any.
 *     Every 200 ticks    : re-broadcasts morph state to tracking clients.
 *     Every 800 ticks    : clears haki overuse.
 *     PlayerEvent.StartTracking: late-joining players receive current morph on watch.
 *     LivingHurtEvent    : scales indirect (e.g. projectile) damage by the source's
 *                          script damage multiplier.
 *
 * Re-injected goals reuse the same IAbility instance created at join time, so
 * cooldowns and morph state are preserved.
 */
@Mod.EventBusSubscriber(modid = "fennevel", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NPCEventHandler {

	private static final Logger LOGGER = LogManager.getLogger("fennevel");

	// reflection cache
	private static final Field GOAL_SELECTOR_FIELD;
	private static final Field AVAILABLE_GOALS_FIELD;

	/**
	 * Each entry holds a one-element array whose index lines up with the same index in
	 * trackedGoals. Weak keys let an unloaded mob's entries be collected without explicit removal.
	 */
	private static final Map<MobEntity, List<int[]>> trackedPriorities = new WeakHashMap<>();
	private static final Map<MobEntity, List<NPCAbilityGoal>> trackedGoals = new WeakHashMap<>();

	/** NPCs with a permanent MorphAbility2. Synced to tracking clients every 200 ticks. */
	private static final Set<MobEntity> zoanMobs = Collections.newSetFromMap(new WeakHashMap<>());

	/** Morphed hitbox: mob -> fixed AABB size (0,0,0 origin). Applied every 20 ticks,
	 *  removed by clearMorphHitbox. */
	public static final Map<MobEntity, AxisAlignedBB> morphBBOverride = new WeakHashMap<>();

	static {
		Field selectorField = null;
		try {
			// The mapped name is tried first, and the readable name is the fallback. If both fail,
			// the field stays null and every goal operation is skipped.
			selectorField = ObfuscationReflectionHelper.findField(MobEntity.class, "field_70714_bg");
		} catch (Exception e1) {
			try {
				selectorField = MobEntity.class.getDeclaredField("goalSelector");
				selectorField.setAccessible(true);
			} catch (NoSuchFieldException e2) {
				LOGGER.error("[MMNM-NPC] Could not locate goalSelector field: {}", e2.getMessage());
			}
		}
		GOAL_SELECTOR_FIELD = selectorField;

		Field goalsField = null;
		try {
			goalsField = ObfuscationReflectionHelper.findField(GoalSelector.class, "field_220892_d");
		} catch (Exception e1) {
			try {
				goalsField = GoalSelector.class.getDeclaredField("availableGoals");
				goalsField.setAccessible(true);
			} catch (NoSuchFieldException e2) {
				LOGGER.warn("[MMNM-NPC] Could not locate availableGoals field \u00e2\u20ac\u201d goal persistence check disabled: {}",
						e2.getMessage());
			}
		}
		// A null value here disables only the re-injection check; goals are still injected when
		// the mob joins.
		AVAILABLE_GOALS_FIELD = goalsField;
	}

	// Event handlers

	/** Injects abilities and initialises haki exp when the NPC enters the world. */
	@SubscribeEvent
	public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
		Entity raw = event.getEntity();
		// This only runs on the server side; client copies of the entity never receive goals.
		if (event.getWorld().func_201670_d() || !(raw instanceof MobEntity))
			return;

		MobEntity mob = (MobEntity) raw;

		List<NPCProfile> profiles = ProfileLoader.getProfilesFor(mob);
		if (profiles.isEmpty())
			return;

		// If the goalSelector field could not be resolved, no goals are injected and the mob stays
		// untracked.
		GoalSelector goalSelector = getGoalSelector(mob);
		if (goalSelector == null)
			return;

		List<NPCAbilityGoal> goals = new ArrayList<>();
		List<int[]> priorities = new ArrayList<>();
		boolean hasZoan = false;

		for (NPCProfile profile : profiles) {
			for (AbilityEntry entry : profile.getAbilities()) {
				NPCAbilityGoal goal = buildGoal(mob, entry);
				if (goal != null) {
					goalSelector.func_75776_a(entry.getGoalPriority(), goal);
					goals.add(goal);
					priorities.add(new int[] { entry.getGoalPriority() });
					LOGGER.info("[MMNM-NPC] Injected {} (priority {}) into {}", entry.getAbilityId(),
							entry.getGoalPriority(), mob.func_145748_c_().getString());
					// Only permanent morph abilities mark the NPC for periodic morph sync;
					// temporary ones do not.
					if (entry.isPermanent() && goal.getAbility() instanceof MorphAbility2) {
						hasZoan = true;
					}
				}
			}
		}

		// A mob is only tracked, and its haki only raised, if at least one goal was built. If
		// every entry failed, the per-tick handler returns right away for it.
		if (!goals.isEmpty()) {
			trackedGoals.put(mob, goals);
			trackedPriorities.put(mob, priorities);
			initHakiExp(mob);
		}

		if (hasZoan) {
			zoanMobs.add(mob);
			LOGGER.info("[MMNM-NPC] Marked '{}' as Zoan NPC \u00e2\u20ac\u201d will sync morph data to clients",
					mob.func_145748_c_().getString());
		}
	}

	/**
	 * Sets busoshoku and kenbunshoku haki exp to a very high value and resets
	 * haki overuse, so exp-gated haki behaviour is available to the NPC.
	 */
	private static void initHakiExp(MobEntity mob) {
		try {
			IHakiData haki = HakiDataCapability.get(mob);
			if (haki == null) return;
			// Both exp values are set to the same large number so that haki behaviour gated on exp
			// is always available to the NPC.
			haki.setBusoshokuHakiExp(99999.0f);
			haki.setKenbunshokuHakiExp(99999.0f);
			haki.setHakiOveruse(0);
			LOGGER.info("[MMNM-NPC] Initialized haki exp to max for {}", mob.func_145748_c_().getString());
		} catch (Exception e) {
			LOGGER.warn("[MMNM-NPC] Could not set haki exp for {}: {}", mob.func_145748_c_().getString(), e.getMessage());
		}
	}

	/**
	 * When a player begins watching a Zoan NPC, immediately push current morph
	 * state to their client.
	 */
	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking event) {
		Entity target = event.getTarget();
		if (!(target instanceof MobEntity)) return;
		MobEntity mob = (MobEntity) target;
		if (!zoanMobs.contains(mob)) return;
		syncMorphToPlayer(mob, event.getPlayer());
	}

	/**
	 * Periodic maintenance for tracked NPCs, staggered by entity ID:
	 *     Every 800 ticks: zeroes hakiOveruse.
	 *     Every 200 ticks: re-syncs morph state to tracking clients for Zoan NPCs.
	 *     Every 20 ticks : re-applies the morphed hitbox override.
	 *     Every 10 ticks : re-injects goals missing from the goal selector.
	 */
	@SubscribeEvent
	public static void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
		LivingEntity living = event.getEntityLiving();
		if (living.field_70170_p.func_201670_d() || !(living instanceof MobEntity)) return;

		MobEntity mob = (MobEntity) living;

		List<NPCAbilityGoal> goals = trackedGoals.get(mob);
		if (goals == null || goals.isEmpty()) return;

		// Every 800 ticks: clear any accumulated hakiOveruse.
		if ((mob.field_70170_p.func_82737_E() + mob.func_145782_y()) % 800 == 0) {
			try {
				IHakiData haki = HakiDataCapability.get(mob);
				if (haki != null) haki.setHakiOveruse(0);
			} catch (Exception ignored) {}
		}

		// Only NPCs that were marked at join time are synced here, and the entity-ID offset
		// staggers them as in the 800-tick pass above.
		if (zoanMobs.contains(mob) && (mob.field_70170_p.func_82737_E() + mob.func_145782_y()) % 200 == 0) {
			syncMorphToAllTracking(mob);
		}

		// Morphed hitbox: re-apply every 20 ticks in case other code resets pos/size.
		// morphBBOverride is cleared when the morph ends, so this stops too.
		if ((mob.field_70170_p.func_82737_E() + mob.func_145782_y()) % 20 == 0) {
			AxisAlignedBB override = morphBBOverride.get(mob);
			if (override != null) {
				double x = mob.func_226277_ct_();
				double y = mob.func_226278_cu_();
				double z = mob.func_226281_cx_();
				// The override only stores a size at the origin, so half its width is taken and
				// the box is rebuilt around the current feet position. For example, a width of 3
				// gives a box from x-1.5 to x+1.5, with y running from the feet up to y+height.
				float hw = (float)(override.func_216364_b() / 2.0);
				float h  = (float) override.func_216360_c();
				mob.func_174826_a(new AxisAlignedBB(x - hw, y, z - hw, x + hw, y + h, z + hw));
			}
		}

		// Everything below runs once every 10 ticks and only if both reflective lookups succeeded;
		// otherwise the goal check is skipped without any error.
		if ((mob.field_70170_p.func_82737_E() + mob.func_145782_y()) % 10 != 0) return;

		GoalSelector goalSelector = getGoalSelector(mob);
		if (goalSelector == null) return;

		Set<Goal> present = getPresentGoals(goalSelector);
		if (present == null) return;

		List<NPCAbilityGoal> missing = new ArrayList<>();
		List<int[]> missedPriorities = new ArrayList<>();

		List<int[]> priorityList = trackedPriorities.get(mob);

		// Both lists were filled in step at join time, so index i of the goal list and of the
		// priority list refer to the same entry; keep them paired if either is ever changed.
		for (int i = 0; i < goals.size(); i++) {
			NPCAbilityGoal g = goals.get(i);
			// The present set is identity-based, so a goal counts as present only if this exact
			// instance is registered; an equal but different instance would be re-added.
			if (!present.contains(g)) {
				missing.add(g);
				missedPriorities.add(priorityList.get(i));
			}
		}

		if (!missing.isEmpty()) {
			LOGGER.info("[MMNM-NPC] Re-injecting {}/{} goals for '{}' (CustomNPCs cleared goalSelector)",
					missing.size(), goals.size(), mob.func_145748_c_().getString());
			for (int i = 0; i < missing.size(); i++) {
				// The stored instance is re-added rather than rebuilt, so the ability's cooldown
				// and morph state carry over.
				goalSelector.func_75776_a(missedPriorities.get(i)[0], missing.get(i));
			}
		}
	}

	/**
	 * Re-broadcast a Zoan NPC's current morph to all tracking clients.
	 * Only sends if the NPC actually has an active morph.
	 */
	private static void syncMorphToAllTracking(MobEntity mob) {
		try {
			IDevilFruit df = DevilFruitCapability.get(mob);
			if (df == null) return;
			if (!df.getCurrentMorph().isPresent()) return;
			SSyncDevilFruitPacket packet = new SSyncDevilFruitPacket(mob.func_145782_y(), df);
			WyNetwork.sendToAllTracking(packet, mob);
		} catch (Exception e) {
			LOGGER.warn("[MMNM-NPC] Failed to sync morph for {}: {}", mob.func_145748_c_().getString(), e.getMessage());
		}
	}

	/**
	 * Send current morph state to a single player who just started tracking a Zoan NPC.
	 * Only sends if the NPC actually has an active morph.
	 */
	private static void syncMorphToPlayer(MobEntity mob, PlayerEntity player) {
		try {
			IDevilFruit df = DevilFruitCapability.get(mob);
			if (df == null) return;
			if (!df.getCurrentMorph().isPresent()) return;
			SSyncDevilFruitPacket packet = new SSyncDevilFruitPacket(mob.func_145782_y(), df);
			WyNetwork.sendTo(packet, player);
		} catch (Exception e) {
			LOGGER.warn("[MMNM-NPC] Failed to sync morph to player for {}: {}", mob.func_145748_c_().getString(), e.getMessage());
		}
	}

	/**
	 * Scales damage caused by an entity with a script damage multiplier.
	 *
	 * Uses LOW priority so the multiplier is applied after other handlers have
	 * adjusted the base damage.
	 *
	 * Only damage whose direct entity differs from the source entity (e.g.
	 * projectiles) is scaled; direct hits by the source itself are skipped.
	 */
	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onLivingHurt(LivingHurtEvent event) {
		DamageSource source = event.getSource();
		Entity sourceEntity = source.func_76346_g();
		if (sourceEntity == null) return;
		Entity directEntity = source.func_76364_f();
		// The source entity's own direct hits return here, so only indirect damage reaches the
		// multiplier, for example an arrow shot by the NPC.
		if (directEntity == sourceEntity) return; // direct hit by the source itself - skip
		// Multipliers are keyed by entity ID, not by entity. An ID whose entity is gone still maps
		// to a multiplier until it is removed elsewhere.
		Float multiplier = NPCScriptBridge.damageMultipliers.get(sourceEntity.func_145782_y());
		// Unboxing for the comparison is safe here because null has already been ruled out. A
		// factor of exactly 1 is skipped, since it would not change the damage.
		if (multiplier == null || multiplier == 1.0f) return;
		float original = event.getAmount();
		event.setAmount(original * multiplier);
		LOGGER.debug("[MMNM-NPC] Damage scaled for entity {} ({}): {} \u00e2\u2020\u2019 {} (x{})",
				sourceEntity.func_145748_c_().getString(),
				sourceEntity.func_145782_y(),
				original, event.getAmount(), multiplier);
	}

	// Morphed hitbox helpers

	/**
	 * Applies a fixed-size bounding box centered at the mob's actual live position,
	 * registers it in morphBBOverride so it is re-applied every 20 ticks, then
	 * applies it immediately so the first hit lands correctly even before onLivingUpdate runs.
	 */
	public static void applyMorphHitbox(MobEntity mob, float width, float height) {
		// Only the size is stored, with its origin at zero, because the position changes. The
		// per-tick pass rebuilds the box around the mob each time.
		morphBBOverride.put(mob, new AxisAlignedBB(0, 0, 0, width, height, width));
		// Apply immediately at the mob's live position
		double x = mob.func_226277_ct_();
		double y = mob.func_226278_cu_();
		double z = mob.func_226281_cx_();
		float hw = width / 2.0f;
		mob.func_174826_a(new AxisAlignedBB(x - hw, y, z - hw, x + hw, y + height, z + hw));
		LOGGER.info("[MMNM-NPC] Morph hitbox applied for '{}': {}w x {}h", mob.func_145748_c_().getString(), width, height);
	}

	/**
	 * Removes the morphed-size override and recalculates the real bounding box
	 * from the mob's current position and their entity type's actual dimensions.
	 */
	public static void clearMorphHitbox(MobEntity mob) {
		// Only an NPC that actually had an override gets its size recalculated, so calling this
		// twice is harmless.
		if (morphBBOverride.remove(mob) != null) {
			// Force Minecraft to recalculate the real bounding box
			mob.func_213323_x_();
			LOGGER.info("[MMNM-NPC] Morph hitbox cleared for '{}'", mob.func_145748_c_().getString());
		}
	}

	/**
	 * Attempts to auto-detect the AABB dimensions from a MorphInfo instance using
	 * reflection. Tries three representations in priority order:
	 *
	 *   EntitySize field   - any field of type EntitySize (has .field_220315_a width / .field_220316_b height)
	 *   Named float fields - e.g. "width"/"bbWidth" + "height"/"bbHeight" as numbers
	 *   Getter methods     - e.g. "getWidth"/"getBbWidth" + "getHeight"/"getBbHeight" as no-arg methods
	 *
	 * If all fail, dumps every declared field to the log so you can see
	 * exactly what is available and apply the hitbox manually.
	 *
	 * No fixed hitbox size is ever assumed - detection is fully dynamic.
	 */
	public static boolean tryAutoMorphHitbox(MobEntity mob, MorphInfo info) {
		Float w = null, h = null;

		// 1. EntitySize field
		for (Class<?> cls = info.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field f : cls.getDeclaredFields()) {
				// The first EntitySize found with positive width and height wins. Subclass fields
				// are checked before superclass fields.
				if (EntitySize.class.isAssignableFrom(f.getType())) {
					try {
						f.setAccessible(true);
						EntitySize es = (EntitySize) f.get(info);
						if (es != null && es.field_220315_a > 0 && es.field_220316_b > 0) {
							w = es.field_220315_a; h = es.field_220316_b;
							break;
						}
					} catch (Exception ignored) {}
				}
			}
			if (w != null) break;
		}

		// 2. Common named float fields
		if (w == null) {
			// These two lookups are independent, so a width may be found without a height. The
			// combined check below then rejects the result, and the getter step is skipped because
			// w is no longer null.
			w = readFloat(info, "width",   "bbWidth",   "entityWidth",  "morphWidth",  "sizeWidth",  "collisionWidth");
			h = readFloat(info, "height",  "bbHeight",  "entityHeight", "morphHeight", "sizeHeight", "collisionHeight");
		}

		// 3. Common getter methods (zero-arg)
		if (w == null) {
			w = invokeFloat(info, "getWidth",   "getBbWidth",   "getEntityWidth",  "getCollisionWidth");
			h = invokeFloat(info, "getHeight",  "getBbHeight",  "getEntityHeight", "getCollisionHeight");
		}

		// Zero, negative or missing sizes never produce a hitbox override.
		if (w != null && h != null && w > 0 && h > 0) {
			applyMorphHitbox(mob, w, h);
			LOGGER.info("[MMNM-NPC] Auto hitbox for '{}' ({}): {}w x {}h",
					mob.func_145748_c_().getString(), info.getClass().getSimpleName(), w, h);
			return true;
		}

		// Detection failed - log all fields so the user knows exactly what is available
		LOGGER.warn("[MMNM-NPC] Could not auto-detect hitbox from {} for '{}'. Available fields:",
				info.getClass().getSimpleName(), mob.func_145748_c_().getString());
		for (Class<?> cls = info.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field f : cls.getDeclaredFields()) {
				try {
					f.setAccessible(true);
					LOGGER.warn("[MMNM-NPC]   {}.{} ({}) = {}",
							cls.getSimpleName(), f.getName(), f.getType().getSimpleName(), f.get(info));
				} catch (Exception ignored) {
					LOGGER.warn("[MMNM-NPC]   {}.{} ({}) = <inaccessible>",
							cls.getSimpleName(), f.getName(), f.getType().getSimpleName());
				}
			}
		}
		return false;
	}

	private static Float readFloat(Object obj, String... names) {
		for (Class<?> cls = obj.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (String name : names) {
				try {
					Field f = cls.getDeclaredField(name);
					f.setAccessible(true);
					Object v = f.get(obj);
					if (v instanceof Number) return ((Number) v).floatValue();
				} catch (NoSuchFieldException ignored) {
				} catch (Exception ignored) { break; }
			}
		}
		return null;
	}

	private static Float invokeFloat(Object obj, String... names) {
		for (String name : names) {
			try {
				// getMethod sees only public methods, including inherited ones, unlike the
				// declared-field search in readFloat.
				Method m = obj.getClass().getMethod(name);
				Object v = m.invoke(obj);
				if (v instanceof Number) return ((Number) v).floatValue();
			} catch (Exception ignored) {}
		}
		return null;
	}

	// Internal helpers

	private static NPCAbilityGoal buildGoal(MobEntity mob, AbilityEntry entry) {
		String rawId = entry.getAbilityId();
		if (rawId == null || rawId.isEmpty()) {
			LOGGER.warn("[MMNM-NPC] Empty abilityId for {}", mob.func_145748_c_().getString());
			return null;
		}

		ResourceLocation rl;
		try {
			rl = new ResourceLocation(rawId);
		} catch (Exception e) {
			LOGGER.error("[MMNM-NPC] Invalid abilityId '{}': {}", rawId, e.getMessage());
			return null;
		}

		AbilityCore<?> core = ModRegistries.ABILITIES.getValue(rl);
		if (core == null) {
			LOGGER.error("[MMNM-NPC] Ability '{}' not found in registry.", rawId);
			return null;
		}

		IAbilityData abilityData = AbilityDataCapability.get(mob);
		// The ability is unlocked before it is equipped, so the NPC holds it as a command-granted
		// ability.
		abilityData.addUnlockedAbility(core, AbilityUnlock.COMMAND);
		IAbility abilityInstance = getOrEquipAbility(abilityData, core, entry.getAbilitySlot());

		return new NPCAbilityGoal(mob, abilityInstance, entry);
	}

	private static Set<Goal> getPresentGoals(GoalSelector goalSelector) {
		if (AVAILABLE_GOALS_FIELD == null)
			return null;
		try {
			@SuppressWarnings("unchecked")
			Set<PrioritizedGoal> available = (Set<PrioritizedGoal>) AVAILABLE_GOALS_FIELD.get(goalSelector);
			// An identity set is used so the check matches goal instances by reference, whatever
			// equals() a goal class defines.
			Set<Goal> result = Collections.newSetFromMap(new IdentityHashMap<>());
			for (PrioritizedGoal pg : available) {
				result.add(pg.func_220772_j()); // getGoal()
			}
			return result;
		} catch (Exception e) {
			LOGGER.warn("[MMNM-NPC] Error reading availableGoals: {}", e.getMessage());
			return null;
		}
	}

	private static IAbility getOrEquipAbility(IAbilityData data, AbilityCore core, int requestedSlot) {
		// An ability that is already equipped is reused, so a second join does not create a fresh
		// instance or reset its state.
		IAbility existing = data.getEquippedAbility(core);
		if (existing != null)
			return existing;

		IAbility ability = core.createAbility();
		// A negative slot means append: the current count of equipped abilities is used as the
		// next index.
		int slot = (requestedSlot >= 0) ? requestedSlot : data.getEquippedAbilities().size();
		data.setEquippedAbility(slot, ability);
		return ability;
	}

	private static GoalSelector getGoalSelector(MobEntity mob) {
		if (GOAL_SELECTOR_FIELD == null)
			return null;
		try {
			return (GoalSelector) GOAL_SELECTOR_FIELD.get(mob);
		} catch (IllegalAccessException e) {
			LOGGER.error("[MMNM-NPC] Cannot read goalSelector from {}: {}",
					mob.getClass().getName(), e.getMessage());
			return null;
		}
	}
}
