/*
 * Checks what happens when a mob joins the world and while it updates. Abilities from matching
 * profiles are unlocked, equipped and each wrapped in a goal, bad ids are logged and skipped, and
 * a join into new World(true) changes nothing. Later ticks put cleared goals back, keep a morph
 * hitbox on the moving mob and clear haki overuse. The results are read from the ability and haki
 * capabilities and the goal selector; goals and assertBox are shared with the other test classes.
 */
package com.fennevel;

import static com.fennevel.TestHost.loadProfiles;
import static com.fennevel.TestHost.profile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennevel.events.NPCEventHandler;
import com.fennevel.goals.NPCAbilityGoal;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.entity.MobEntity;
import net.minecraft.entity.ai.goal.Goal;
import net.minecraft.entity.ai.goal.PrioritizedGoal;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.pixelatedw.mineminenomi.api.ModRegistries;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityUnlock;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.ability.IAbilityData;
import xyz.pixelatedw.mineminenomi.data.entity.haki.HakiDataCapability;
import xyz.pixelatedw.mineminenomi.data.entity.haki.IHakiData;

/** Jobs 3 and 4: ability injection when a mob joins, and the upkeep on its updates. */
class InjectionAndUpkeepTest {

    /** Never fires: it wants more players than the world has. */
    static final String IDLE_HIKEN = "{'abilityId':'mineminenomi:hiken','conditions':{'minNearbyPlayers':5}}";

    @Test
    void aJoiningNpcGetsItsAbilitiesUnlockedEquippedAndDrivenByGoals(@TempDir Path dir) throws Exception {
        // Quake asks for goal priority 5; the idle hiken gives none and ends up at priority 3.
        loadProfiles(dir, profile("entity_name_equals", "Whitebeard",
                "{'abilityId':'mineminenomi:gura_quake','abilitySlot':2,'goalPriority':5}", IDLE_HIKEN));
        World world = TestHost.world();
        MobEntity npc = TestHost.spawn(world, "customnpcs:npc=Whitebeard");

        IAbilityData data = AbilityDataCapability.get(npc);
        IAbility quake = data.getEquippedAbility(core("mineminenomi:gura_quake"));
        IAbility hiken = data.getEquippedAbility(core("mineminenomi:hiken"));
        assertEquals(AbilityUnlock.COMMAND, data.getUnlockedAbilities().get(core("mineminenomi:gura_quake")));
        // hiken asked for no slot and took the next one, 1, before quake's slot 2
        assertEquals(Arrays.asList(hiken, quake), data.getEquippedAbilities());
        assertEquals("[5 gura_quake, 3 hiken]", goals(npc).toString());
        // The join also sets both haki experiences to 99999.
        IHakiData haki = HakiDataCapability.get(npc);
        assertEquals(99999f, haki.getBusoshokuHakiExp());
        assertEquals(99999f, haki.getKenbunshokuHakiExp());

        // joining again reuses the abilities already equipped
        world.addFreshEntity(npc);
        // A second join appends two more goals rather than replacing the first two, so the
        // selector lists quake and hiken twice.
        List<IAbility> driven = npc.field_70714_bg.field_220892_d.stream()
                .map(pg -> ((NPCAbilityGoal) pg.func_220772_j()).getAbility()).collect(Collectors.toList());
        assertEquals(Arrays.asList(quake, hiken, quake, hiken), driven);
    }

    @Test
    void emptyMalformedAndUnknownIdsAreLoggedAndSkipped(@TempDir Path dir) throws Exception {
        // One catch-all profile holds four entries: an empty id, an id that is not a valid
        // resource location, an id missing from the registry, and the idle hiken.
        loadProfiles(dir, profile("any", "", "{'abilityId':''}", "{'abilityId':'Bad Id!'}",
                "{'abilityId':'mineminenomi:no_such'}", IDLE_HIKEN));
        World world = TestHost.world();
        // A one-element array holds the zombie, because the lambda passed to TestHost.log cannot
        // assign a local variable.
        MobEntity[] zombie = new MobEntity[1];
        List<String> log = TestHost.log(() -> zombie[0] = TestHost.spawn(world, "minecraft:zombie"));
        assertTrue(log.contains("[MMNM-NPC] Empty abilityId for zombie"), log.toString());
        assertTrue(log.stream().anyMatch(l -> l.startsWith("[MMNM-NPC] Invalid abilityId 'Bad Id!'")), log.toString());
        assertTrue(log.contains("[MMNM-NPC] Ability 'mineminenomi:no_such' not found in registry."), log.toString());
        // The three bad entries add no goal, leaving only hiken at priority 3.
        assertEquals("[3 hiken]", goals(zombie[0]).toString());
    }

    @Test
    void aClientSideJoinIsIgnored(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("any", "", IDLE_HIKEN));
        // A zombie spawned into new World(true) gets neither goals nor unlocked abilities.
        MobEntity zombie = TestHost.spawn(new World(true), "minecraft:zombie");
        assertTrue(goals(zombie).isEmpty());
        assertTrue(AbilityDataCapability.get(zombie).getUnlockedAbilities().isEmpty());
    }

    @Test
    void goalsClearedFromTheSelectorComeBackAsTheSameInstances(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("any", "", IDLE_HIKEN));
        World world = TestHost.world();
        MobEntity zombie = TestHost.spawn(world, "minecraft:zombie");
        Goal injected = zombie.field_70714_bg.field_220892_d.iterator().next().func_220772_j();

        // After the selector is emptied, 10 ticks bring back the same goal object at its priority
        // 3.
        zombie.field_70714_bg.field_220892_d.clear();
        TestHost.tick(world, 10);
        PrioritizedGoal back = zombie.field_70714_bg.field_220892_d.iterator().next();
        assertSame(injected, back.func_220772_j());
        assertEquals(3, back.getPriority());
    }

    @Test
    void theMorphHitboxFollowsTheMobUntilClearedAndHakiOveruseIsCleared(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("any", "", IDLE_HIKEN));
        World world = TestHost.world();
        MobEntity zombie = TestHost.spawn(world, "minecraft:zombie");
        // A 3 by 4 hitbox on the zombie at the origin spans -1.5..1.5 and 64..68.
        NPCEventHandler.applyMorphHitbox(zombie, 3, 4);
        assertBox(zombie.getBoundingBox(), -1.5, 64, 1.5, 68);

        // After the zombie moves to (5, 70, 5), ticking moves the box with it, to 5 ± 1.5 and
        // 70..74.
        zombie.setPos(5, 70, 5);
        TestHost.tick(world, 20);
        assertBox(zombie.getBoundingBox(), 3.5, 70, 6.5, 74);

        // Clearing returns the zombie's own 0.6 by 1.95 box, which is 4.7..5.3 and 70..71.95.
        NPCEventHandler.clearMorphHitbox(zombie);
        assertBox(zombie.getBoundingBox(), 4.7, 70, 5.3, 71.95);

        // An overuse of 500 is back to 0 after 800 ticks.
        HakiDataCapability.get(zombie).setHakiOveruse(500);
        TestHost.tick(world, 800);
        assertEquals(0, HakiDataCapability.get(zombie).getHakiOveruse());
    }

    static AbilityCore<?> core(String id) {
        return ModRegistries.ABILITIES.getValue(new ResourceLocation(id));
    }

    /** Priority and ability path of each goal in the mob's selector. */
    static List<String> goals(MobEntity mob) {
        // Each entry reads as the priority, a space and the registry path of the goal's ability
        // core, for example "3 hiken". Every goal in the selector must be an NPCAbilityGoal, or
        // the cast fails.
        return mob.field_70714_bg.field_220892_d.stream().map(pg -> pg.getPriority() + " "
                + ModRegistries.ABILITIES.getKey(((NPCAbilityGoal) pg.func_220772_j()).getAbility().getCore()).getPath())
                .collect(Collectors.toList());
    }

    /**
     * Compares the X and Y bounds within 1e-4; Z is not checked.
     */
    static void assertBox(AxisAlignedBB box, double minX, double minY, double maxX, double maxY) {
        assertEquals(minX, box.minX, 1e-4);
        assertEquals(minY, box.minY, 1e-4);
        assertEquals(maxX, box.maxX, 1e-4);
        assertEquals(maxY, box.maxY, 1e-4);
    }
}
