/*
 * Tests the ability goal that profiles attach to mobs, one setting at a time. Each test writes
 * JSON profiles into a temporary folder with TestHost.loadProfiles and spawns a mob whose name
 * matches a profile. It then advances the world with tick, or calls the goal directly, and checks
 * the shot yaws from getShotYaws, the ability's components and whether the goal is running. The
 * helpers at the end reach the goal through the first entry of the mob's goal selector, so each
 * mob here carries a single ability goal. Several tests sleep in real time because start delays
 * and cooldowns are given in milliseconds.
 */
package com.fennevel;

import static com.fennevel.TestHost.loadProfiles;
import static com.fennevel.TestHost.profile;
import static com.fennevel.TestHost.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennevel.events.NPCEventHandler;
import com.fennevel.goals.NPCAbilityGoal;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.entity.EntitySize;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.pixelatedw.mineminenomi.api.ModRegistries;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.components.ContinuousComponent;
import xyz.pixelatedw.mineminenomi.api.abilities.components.DisableComponent;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.init.ModAbilityKeys;
import xyz.pixelatedw.mineminenomi.init.ModItems;

/** Job 5: the ability goal and each of its settings. */
class AbilityGoalTest {

    static {
        // The host world is built before these registrations. The four abilities cover cases the
        // registered ones lack: three whose can-use check always returns false (a plain one, one
        // with a 20-tick charge, and a continuous one) and one continuous ability with continuity
        // 0, which the cap test shows keeps running until the goal's own limit ends it.
        TestHost.world();
        ModRegistries.ABILITIES.register(new ResourceLocation("test:locked"),
                new AbilityCore<>("Locked", core -> new Ability(core, 100).withCanUseCheck(user -> false)));
        ModRegistries.ABILITIES.register(new ResourceLocation("test:locked_charge"),
                new AbilityCore<>("Locked Charge", core -> new Ability(core, 100).withCharge(20).withCanUseCheck(user -> false)));
        ModRegistries.ABILITIES.register(new ResourceLocation("test:locked_continuous"),
                new AbilityCore<>("Locked Continuous", core -> new Ability(core, 100).withContinuity(0).withCanUseCheck(user -> false)));
        ModRegistries.ABILITIES.register(new ResourceLocation("test:endless"),
                new AbilityCore<>("Endless", core -> new Ability(core, 100).withContinuity(0)));
    }

    @Test
    void aChargedAbilityChargesThenFiresAtTheNearestPlayerAndTheGoalStops(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("entity_name_equals", "Whitebeard", "{'abilityId':'mineminenomi:gura_quake'}"));
        World world = TestHost.world();
        MobEntity npc = TestHost.spawn(world, "customnpcs:npc=Whitebeard");
        // Gura quake charges for 20 ticks. After 19 ticks nothing has fired and the goal still
        // runs, the 20th tick fires one shot, and by the next tick the goal has stopped.
        tick(world, 19);
        assertTrue(ability(npc).getShotYaws().isEmpty());
        assertTrue(running(npc));
        tick(world, 1);
        // Yaw -90 points along +x from the NPC's spawn, where the nearest player, the world's
        // default one, stands.
        assertEquals(Arrays.asList(-90f), ability(npc).getShotYaws());
        tick(world, 1);
        assertFalse(running(npc));
    }

    @Test
    void conditionsGateOnHealthNearbyPlayersStartDelayAndDisable(@TempDir Path dir) throws Exception {
        // A zombie has 20 health, so the check at health 8 is at 40%, inside the 20%..50% window.
        // Players count only between 5 and 20 blocks away, and exactly one is wanted.
        loadProfiles(dir, profile("entity_name_equals", "Boss", "{'abilityId':'mineminenomi:hiken','startDelayMs':300,"
                + "'conditions':{'healthBelowPercent':50,'healthAbovePercent':20,'minPlayerDistance':5,'maxPlayerDistance':20,"
                + "'minNearbyPlayers':1,'maxNearbyPlayers':1}}"));
        World world = TestHost.world();
        MobEntity boss = TestHost.spawn(world, "minecraft:zombie=Boss");
        NPCAbilityGoal goal = goal(boss);
        // At health 8, with only the default player in range, every gate passes except the 300 ms
        // start delay. So the first check is false and the same check after 350 ms is true.
        boss.setHealth(8);
        assertFalse(goal.func_75250_a(), "start delay");
        Thread.sleep(350);
        assertTrue(goal.func_75250_a());

        // Health 20 is 100% and health 2 is 10%, each outside the window; health goes back to 8
        // before the player checks.
        boss.setHealth(20);
        assertFalse(goal.func_75250_a(), "above 50%");
        boss.setHealth(2);
        assertFalse(goal.func_75250_a(), "below 20%");
        boss.setHealth(8);

        // The player 3 blocks away is nearer than minPlayerDistance, so the count stays at one,
        // the default player.
        PlayerEntity near = player(world, 3, 0);
        assertTrue(goal.func_75250_a(), "a player nearer than 5 does not count");
        // A second player 15 blocks away makes two in range, above maxNearbyPlayers of 1; making
        // it a spectator removes it from the count.
        PlayerEntity second = player(world, 0, 15);
        assertFalse(goal.func_75250_a(), "two players in range");
        second.setSpectator(true);
        assertTrue(goal.func_75250_a(), "spectators do not count");
        // With the default and near players also spectators, no counted player is left, which is
        // under minNearbyPlayers. The default player is then restored so that only the disable
        // decides the last check.
        world.func_217369_A().get(0).setSpectator(true);
        near.setSpectator(true);
        assertFalse(goal.func_75250_a(), "no player in range");
        world.func_217369_A().get(0).setSpectator(false);

        // Disabling the ability through its DisableComponent fails the start check even with every
        // condition met.
        ability(boss).getComponent(ModAbilityKeys.DISABLE).get().setDisabled(true);
        assertFalse(goal.func_75250_a(), "disabled");
    }

    @Test
    void theGoalAimsAtItsTargetElseAtTheNearestPlayer(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("entity_name_equals", "Aimer", "{'abilityId':'mineminenomi:hiken','noCooldown':true}"));
        World world = TestHost.world();
        MobEntity aimer = TestHost.spawn(world, "minecraft:zombie=Aimer");
        // With noCooldown the zombie fires every tick. The first tick has no target, so it faces
        // the player at (0, 5), yaw 0, which must therefore be nearer than the default player.
        player(world, 0, 5);
        tick(world, 1);
        MobEntity target = TestHost.spawn(world, "minecraft:zombie");
        target.setPos(-8, 64, 0);
        // Once the zombie placed at x = -8 is passed to func_70624_b, the next shot faces yaw 90,
        // toward -x, even though the player is nearer.
        aimer.func_70624_b(target);
        tick(world, 1);
        assertEquals(Arrays.asList(0f, 90f), ability(aimer).getShotYaws());
    }

    @Test
    void cooldownIsTheConfiguredOneOrFiveSecondsUnlessNoCooldown(@TempDir Path dir) throws Exception {
        // The three zombies share hiken but differ in cooldown: 300 ms, none given, and
        // noCooldown.
        loadProfiles(dir, profile("entity_name_equals", "Short", "{'abilityId':'mineminenomi:hiken','cooldownMs':300}"),
                profile("entity_name_equals", "Default", "{'abilityId':'mineminenomi:hiken'}"),
                profile("entity_name_equals", "None", "{'abilityId':'mineminenomi:hiken','noCooldown':true}"));
        World world = TestHost.world();
        MobEntity shortCd = TestHost.spawn(world, "minecraft:zombie=Short");
        MobEntity defaultCd = TestHost.spawn(world, "minecraft:zombie=Default");
        MobEntity none = TestHost.spawn(world, "minecraft:zombie=None");
        // In six ticks the noCooldown zombie fires once per tick, six shots, while the 300 ms one
        // fires once and then waits.
        tick(world, 6);
        assertEquals(1, ability(shortCd).getShotYaws().size());
        assertEquals(6, ability(none).getShotYaws().size());
        // After 500 ms the 300 ms cooldown has passed, so the next tick gives Short its second
        // shot. Default still has one, because its cooldown is longer than the time elapsed.
        Thread.sleep(500);
        tick(world, 1);
        assertEquals(2, ability(shortCd).getShotYaws().size());
        assertEquals(1, ability(defaultCd).getShotYaws().size());
    }

    @Test
    void aBarrageFiresItsShotsApartInAllDirectionsThenWaitsForTheCooldown(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("entity_name_equals", "Barrage", "{'abilityId':'mineminenomi:hiken','repeatCount':4,"
                + "'repeatIntervalTicks':3,'fireInAllDirections':true}"));
        World world = TestHost.world();
        MobEntity boss = TestHost.spawn(world, "minecraft:zombie=Barrage");
        List<Integer> shotTicks = new ArrayList<>();
        // Each tick index t is recorded once per shot added during that tick. The 30 ticks pass
        // long before the default cooldown, so only one barrage appears.
        for (int t = 0; t < 30; t++) {
            int before = ability(boss).getShotYaws().size();
            world.tick();
            for (int s = before; s < ability(boss).getShotYaws().size(); s++) shotTicks.add(t);
        }
        // the follow-ups come 3 ticks apart; the first one counts the start's own tick
        assertEquals(Arrays.asList(0, 2, 5, 8), shotTicks);
        // the game's yaw turns the other way round from the goal's angles: shot i faces -360/4*i degrees
        assertEquals(Arrays.asList(0f, 270f, 180f, 90f), ability(boss).getShotYaws().stream()
                .map(yaw -> (yaw % 360 + 360) % 360).collect(Collectors.toList()));
    }

    @Test
    void aBarrageCutShortByADisableFiresAgainAfterItsCooldown(@TempDir Path dir) throws Exception {
        // This is the same four-shot barrage, with a 100 ms cooldown. After 3 ticks the shots at
        // ticks 0 and 2 have fired.
        loadProfiles(dir, profile("entity_name_equals", "Cut", "{'abilityId':'mineminenomi:hiken','repeatCount':4,"
                + "'repeatIntervalTicks':3,'cooldownMs':100}"));
        World world = TestHost.world();
        MobEntity boss = TestHost.spawn(world, "minecraft:zombie=Cut");
        tick(world, 3);
        DisableComponent disable = ability(boss).getComponent(ModAbilityKeys.DISABLE).get();
        // A tick spent disabled stops the goal before the follow-up due at tick 5, so this barrage
        // ends with two of its four shots.
        disable.setDisabled(true);
        tick(world, 1);
        disable.setDisabled(false);
        // Once the 100 ms cooldown has passed, the next tick fires again, making three shots in
        // all.
        Thread.sleep(300);
        tick(world, 1);
        assertEquals(3, ability(boss).getShotYaws().size());
    }

    @Test
    void bypassCanUseClearsTheChecksForTheShotAndRestoresThemAtStop(@TempDir Path dir) throws Exception {
        // Both zombies use test:locked, whose can-use check always returns false; only Bypass sets
        // bypassCanUse.
        loadProfiles(dir, profile("entity_name_equals", "Bypass", "{'abilityId':'test:locked','bypassCanUse':true}"),
                profile("entity_name_equals", "Plain", "{'abilityId':'test:locked'}"));
        World world = TestHost.world();
        MobEntity bypass = TestHost.spawn(world, "minecraft:zombie=Bypass");
        MobEntity plain = TestHost.spawn(world, "minecraft:zombie=Plain");
        // onCanUseEvents is private to Ability, so it is read by reflection. The object it holds
        // before any tick is kept to compare with the one it holds after the goal stops.
        Field checks = Ability.class.getDeclaredField("onCanUseEvents");
        checks.setAccessible(true);
        Object original = checks.get(ability(bypass));
        tick(world, 1);
        // Bypass fires on the first tick despite the failing check, while Plain does not. On the
        // next tick the goal has stopped and the same check object is back in the field.
        assertEquals(1, ability(bypass).getShotYaws().size());
        assertEquals(0, ability(plain).getShotYaws().size());
        tick(world, 1);
        assertFalse(running(bypass));
        assertSame(original, checks.get(ability(bypass)));
    }

    @Test
    void aPermanentAbilityIsUsedOnceKeptParallelAndRetriggeredWhenItLapses(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("entity_name_equals", "Bison", "{'abilityId':'mineminenomi:bison_heavy_point',"
                + "'permanent':true,'noCooldown':true}"));
        World world = TestHost.world();
        MobEntity bison = TestHost.spawn(world, "customnpcs:npc=Bison");
        // One tick turns the continuity on, marks it parallel and sets the zoan point to
        // bison_heavy. The component is looked up again to show that the goal works on the same
        // instance.
        tick(world, 1);
        ContinuousComponent continuity = ability(bison).getComponent(ModAbilityKeys.CONTINUOUS).get();
        assertTrue(continuity.isContinuous());
        assertTrue(continuity.isParallel());
        assertSame(continuity, ability(bison).getComponent(ModAbilityKeys.CONTINUOUS).get());
        assertEquals("bison_heavy", DevilFruitCapability.get(bison).getZoanPoint());

        // Stopping the continuity from outside lets it lapse; on the next tick the goal turns it
        // back on.
        continuity.stopContinuity(bison);
        tick(world, 1);
        assertTrue(continuity.isContinuous(), "re-triggered");

        // the goal is cleared, comes back and starts again: use() would toggle the morph off
        bison.field_70714_bg.field_220892_d.clear();
        // Within 11 ticks the cleared goal is back in the selector and running, and the continuity
        // is still on.
        tick(world, 11);
        assertTrue(running(bison));
        assertTrue(continuity.isContinuous());
        // Calling func_75251_c on the goal directly leaves the permanent ability's continuity on.
        goal(bison).func_75251_c();
        assertTrue(continuity.isContinuous(), "stop keeps a permanent ability on");
    }

    @Test
    void forcedChargeContinuityAndAltModeApplyWhenUseDoesNot(@TempDir Path dir) throws Exception {
        // The two locked abilities never pass their can-use check, so the forced 5-tick charge and
        // forced 8-tick continuity must be applied by the goal itself. The two gura shima profiles
        // force an alt mode, and UP is not one of the ability's modes.
        loadProfiles(dir, profile("entity_name_equals", "Charge", "{'abilityId':'test:locked_charge','forceChargeDuration':5}"),
                profile("entity_name_equals", "Cont", "{'abilityId':'test:locked_continuous','forceContinuousDuration':8}"),
                profile("entity_name_equals", "Right", "{'abilityId':'mineminenomi:gura_shima','forceAltMode':'RIGHT'}"),
                profile("entity_name_equals", "Up", "{'abilityId':'mineminenomi:gura_shima','forceAltMode':'UP'}"));
        World world = TestHost.world();
        MobEntity charge = TestHost.spawn(world, "minecraft:zombie=Charge");
        MobEntity cont = TestHost.spawn(world, "minecraft:zombie=Cont");
        TestHost.spawn(world, "minecraft:zombie=Right");
        TestHost.spawn(world, "minecraft:zombie=Up");
        // The log is captured over the first four ticks. Right fires in RIGHT, while Up logs the
        // unknown constant along with the valid names and fires in LEFT.
        List<String> log = TestHost.log(() -> tick(world, 4));
        assertTrue(log.contains("[MMNM] Gura Shima fired by Right at yaw -90.0 in mode RIGHT"), log.toString());
        assertTrue(log.contains("[MMNM] Gura Shima fired by Up at yaw -90.0 in mode LEFT"), log.toString());
        assertTrue(log.contains("[MMNM-NPC] forceAltMode 'UP': unknown mode constant in ShimaMode \u2014 valid: [LEFT, RIGHT]"),
                log.toString());
        // After 4 ticks the forced charge has not finished and the forced continuity is on. The
        // 5th tick fires the charge, after 5 ticks rather than the ability's own 20, and by tick 8
        // the 8-tick continuity has ended.
        assertEquals(0, ability(charge).getShotYaws().size());
        assertTrue(continuous(cont));
        tick(world, 1);
        assertEquals(1, ability(charge).getShotYaws().size(), "charged for 5 ticks, not 20");
        tick(world, 3);
        assertFalse(continuous(cont), "continuity of 8 ticks");
    }

    @Test
    void continuityIsCappedAtMaxContinuousTicksOrSixtyAndStopEndsIt(@TempDir Path dir) throws Exception {
        // Capped limits test:endless to 10 ticks. Default sets no limit, so the goal's 60-tick
        // default applies.
        loadProfiles(dir, profile("entity_name_equals", "Capped", "{'abilityId':'test:endless','maxContinuousTicks':10}"),
                profile("entity_name_equals", "Default", "{'abilityId':'test:endless'}"));
        World world = TestHost.world();
        MobEntity capped = TestHost.spawn(world, "minecraft:zombie=Capped");
        MobEntity uncapped = TestHost.spawn(world, "minecraft:zombie=Default");
        // Capped stays continuous through ticks 1 to 10, and tick 11 ends it and releases the
        // pool. Default is still continuous at tick 60 (10 + 1 + 49) and off at tick 61.
        tick(world, 10);
        assertTrue(continuous(capped));
        tick(world, 1);
        assertFalse(continuous(capped));
        assertFalse(ability(capped).getComponent(ModAbilityKeys.POOL).get().isPoolInUse());
        tick(world, 49);
        assertTrue(continuous(uncapped));
        tick(world, 1);
        assertFalse(continuous(uncapped));
    }

    @Test
    void stopEndsACharge(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("entity_name_equals", "Quake", "{'abilityId':'mineminenomi:gura_quake'}"));
        World world = TestHost.world();
        MobEntity quake = TestHost.spawn(world, "minecraft:zombie=Quake");
        // Disabling 5 ticks into the 20-tick charge stops the goal, and on the next tick the
        // charge is no longer running. Twenty more ticks, 26 in all, give no shot, so the charge
        // was dropped rather than fired.
        tick(world, 5);
        ability(quake).getComponent(ModAbilityKeys.DISABLE).get().setDisabled(true);
        tick(world, 1);
        assertFalse(ability(quake).getComponent(ModAbilityKeys.CHARGE).get().isCharging());
        tick(world, 20);
        assertTrue(ability(quake).getShotYaws().isEmpty());
    }

    @Test
    void genkotsuMeteorGetsACannonBallForTheShotAndLosesItAtStop(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("entity_name_equals", "Garp", "{'abilityId':'cartaddon:genkotsu_meteor'}"));
        World world = TestHost.world();
        MobEntity garp = TestHost.spawn(world, "customnpcs:npc=Garp");
        // On the first tick the shot comes with a cannon ball in the offhand; on the second tick,
        // after the goal stops, the offhand holds ItemStack.field_190927_a.
        tick(world, 1);
        assertEquals(1, ability(garp).getShotYaws().size());
        assertSame(ModItems.CANNON_BALL.get(), garp.func_184582_a(EquipmentSlotType.OFFHAND).func_77973_b());
        tick(world, 1);
        assertSame(ItemStack.field_190927_a, garp.func_184582_a(EquipmentSlotType.OFFHAND));
    }

    @Test
    void aPermanentMorphSetsTheHitboxFromTheProfileElseFromTheMorph(@TempDir Path dir) throws Exception {
        // Sized gives the morph hitbox as 2 by 3; Auto leaves the size to the bison morph.
        loadProfiles(dir, profile("entity_name_equals", "Sized", "{'abilityId':'mineminenomi:bison_heavy_point',"
                + "'permanent':true,'morphWidth':2,'morphHeight':3}"),
                profile("entity_name_equals", "Auto", "{'abilityId':'mineminenomi:bison_heavy_point','permanent':true}"));
        World world = TestHost.world();
        MobEntity sized = TestHost.spawn(world, "customnpcs:npc=Sized");
        MobEntity auto = TestHost.spawn(world, "customnpcs:npc=Auto");
        // Boxes are centred on the spawn at x = 0 and rise from y = 64. Width 2 gives -1..1 and
        // height 3 gives 64..67, while the morph's own size gives 1.4 by 2.8.
        tick(world, 1);
        InjectionAndUpkeepTest.assertBox(sized.getBoundingBox(), -1, 64, 1, 67);
        InjectionAndUpkeepTest.assertBox(auto.getBoundingBox(), -0.7, 64, 0.7, 66.8);

        // tryAutoMorphHitbox finds the size in the anonymous subclass's bbWidth and bbHeight
        // fields, where 4 by 5 gives -2..2 and 64..69. It also finds it in GetterMorph's getters,
        // where 6 by 7 gives -3..3 and 64..71.
        assertTrue(NPCEventHandler.tryAutoMorphHitbox(sized, new MorphInfo("fields", false, null, null) {
            final float bbWidth = 4, bbHeight = 5;
        }));
        InjectionAndUpkeepTest.assertBox(sized.getBoundingBox(), -2, 64, 2, 69);
        assertTrue(NPCEventHandler.tryAutoMorphHitbox(sized, new GetterMorph()));
        InjectionAndUpkeepTest.assertBox(sized.getBoundingBox(), -3, 64, 3, 71);
        // A zero size is refused with false, and the log then lists the morph's fields with their
        // type and value, such as form.
        List<String> log = TestHost.log(() -> assertFalse(NPCEventHandler.tryAutoMorphHitbox(sized,
                new MorphInfo("none", false, null, new EntitySize(0, 0)))));
        assertTrue(log.contains("[MMNM-NPC]   MorphInfo.form (String) = none"), log.toString());
    }

    /**
     * The morph passes a null size to MorphInfo and reports 6 by 7 only through getWidth and
     * getHeight.
     */
    public static class GetterMorph extends MorphInfo {
        GetterMorph() {
            super("getters", false, null, null);
        }

        public float getWidth() { return 6; }

        public float getHeight() { return 7; }
    }

    /**
     * Adds a player at (x, 64, z) named after the player count. The world already holds the
     * default player "Player", so the first one added is Player1.
     */
    static PlayerEntity player(World world, double x, double z) {
        PlayerEntity player = new PlayerEntity(world, "Player" + world.func_217369_A().size());
        player.setPos(x, 64, z);
        world.addFreshEntity(player);
        return player;
    }

    /**
     * Unwraps the first prioritized goal in the selector; the cast fails if that entry is not an
     * NPCAbilityGoal.
     */
    static NPCAbilityGoal goal(MobEntity mob) {
        return (NPCAbilityGoal) mob.field_70714_bg.field_220892_d.iterator().next().func_220772_j();
    }

    static Ability ability(MobEntity mob) {
        return (Ability) goal(mob).getAbility();
    }

    /**
     * Reads the running flag of that same first selector entry, not of the goal itself.
     */
    static boolean running(MobEntity mob) {
        return mob.field_70714_bg.field_220892_d.iterator().next().isRunning();
    }

    static boolean continuous(MobEntity mob) {
        return ability(mob).getComponent(ModAbilityKeys.CONTINUOUS).get().isContinuous();
    }
}
