/*
 * Tests the calls made into an NPC's scripts when its ability goal fires and ends, and the damage
 * scaling that follows from the multiplier a script sets. Scripts are written as JavaScript files
 * into the temporary folder and tied to the NPC by the part of the spawn string after '@'; they
 * record their calls in CALLS. NPCScriptBridge.damageMultipliers, keyed by entity id, carries the
 * multiplier from the script call to the LivingHurtEvent handling that hurt triggers.
 */
package com.fennevel;

import static com.fennevel.TestHost.loadProfiles;
import static com.fennevel.TestHost.profile;
import static com.fennevel.TestHost.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennevel.scripting.NPCScriptBridge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntitySize;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.entity.EntityNPCInterface;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6 and 7: the NPC mod's script callbacks and the damage multiplier they leave. */
public class ScriptAndDamageTest {

    /**
     * Public and static so scripts can reach it by class name; each test that reads it clears it
     * first.
     */
    public static final List<String> CALLS = new ArrayList<>();

    /**
     * A script prefix that binds calls to CALLS through Java.type.
     */
    static final String RECORD = "var calls = Java.type('com.fennevel.ScriptAndDamageTest').CALLS;\n";

    @Test
    void theNpcsScriptsSeeTheAbilityFireAndEndAndTheirMultiplierIsStored(@TempDir Path dir) throws Exception {
        CALLS.clear();
        // The fire callback joins the event's abilityId, slot, fireCount, cooldownMs and
        // isPermanent with spaces, then sets damageMultiplier to 2.5.
        Path script = write(dir, "wb.js", RECORD + "function onMMNMAbility(e) { calls.add([e.abilityId, e.slot, e.fireCount,"
                + " e.cooldownMs, e.isPermanent].join(' ')); e.damageMultiplier = 2.5; }\n"
                + "function onMMNMAbilityEnd(e) { calls.add('end ' + e.abilityId); }");
        loadProfiles(dir, profile("entity_name_equals", "Whitebeard",
                "{'abilityId':'mineminenomi:hiken','abilitySlot':4,'cooldownMs':7000}"));
        World world = TestHost.world();
        MobEntity npc = TestHost.spawn(world, "customnpcs:npc=Whitebeard@" + script);
        // The first tick fires hiken once. "mineminenomi:hiken 4 1 7000 false" is slot 4, fire
        // count 1, a 7000 ms cooldown and not permanent, and 2.5 is stored under the NPC's entity
        // id. The second tick brings the end callback.
        tick(world, 1);
        assertEquals(Arrays.asList("mineminenomi:hiken 4 1 7000 false"), CALLS);
        assertEquals(2.5f, NPCScriptBridge.damageMultipliers.get(npc.func_145782_y()));
        tick(world, 1);
        assertEquals("end mineminenomi:hiken", CALLS.get(1));
    }

    @Test
    void aThrowingScriptIsLoggedTheNextStillRunsAndOtherMobsGetNoCallback(@TempDir Path dir) throws Exception {
        CALLS.clear();
        Path bad = write(dir, "bad.js", "function onMMNMAbility(e) { throw 'boom'; }");
        Path good = write(dir, "good.js", RECORD + "function onMMNMAbility(e) { calls.add('good'); }");
        loadProfiles(dir, profile("any", "", "{'abilityId':'mineminenomi:hiken'}"));
        World world = TestHost.world();
        MobEntity npc = TestHost.spawn(world, "customnpcs:npc=Whitebeard@" + bad);
        ((EntityNPCInterface) npc).script.getScripts().add(new ScriptContainer(new String(Files.readAllBytes(good), "UTF-8")));
        // The plain zombie has no scripts, yet a multiplier of 1.0 is still stored for it.
        MobEntity zombie = TestHost.spawn(world, "minecraft:zombie");
        List<String> log = TestHost.log(() -> tick(world, 1));
        // The error from bad.js is logged under the entity's name, good.js still runs after it,
        // and no reflection error is logged.
        assertTrue(log.stream().anyMatch(l -> l.startsWith("[MMNM-NPC] Script error in onMMNMAbility for entity Whitebeard")),
                log.toString());
        assertEquals(Arrays.asList("good"), CALLS);
        assertEquals(1.0f, NPCScriptBridge.damageMultipliers.get(zombie.func_145782_y()));
        assertFalse(log.stream().anyMatch(l -> l.contains("reflection error")), log.toString());
    }

    @Test
    void onlyIndirectHitsFromAMobWithAMultiplierAreScaled(@TempDir Path dir) throws Exception {
        // Both callbacks set 2.0, so whichever ran last within the 3 ticks leaves the multiplier
        // at 2.0.
        Path script = write(dir, "double.js", "function onMMNMAbility(e) { e.damageMultiplier = 2.0; }\n"
                + "function onMMNMAbilityEnd(e) { e.damageMultiplier = 2.0; }");
        loadProfiles(dir, profile("any", "", "{'abilityId':'mineminenomi:hiken'}"));
        World world = TestHost.world();
        MobEntity npc = TestHost.spawn(world, "customnpcs:npc=Whitebeard@" + script);
        MobEntity other = TestHost.spawn(world, "minecraft:skeleton");
        tick(world, 3);
        Entity arrow = new Entity(new EntityType(new ResourceLocation("minecraft:arrow"), new EntitySize(0.5f, 0.5f)), world);
        // An arrow owned by the NPC scales 10 to 20, while a direct hit from the NPC and an arrow
        // owned by the skeleton stay at 10.
        assertEquals(20f, hurt(world, new DamageSource("arrow", arrow, npc)));
        assertEquals(10f, hurt(world, new DamageSource("mob", npc, npc)));
        assertEquals(10f, hurt(world, new DamageSource("arrow", arrow, other)));
    }

    static float hurt(World world, DamageSource source) {
        // Hurts the world's default player for 10 and returns the amount left after the event's
        // handlers.
        LivingHurtEvent event = new LivingHurtEvent(world.func_217369_A().get(0), source, 10);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getAmount();
    }

    static Path write(Path dir, String name, String text) throws Exception {
        // Writes the text as UTF-8 and returns the path of the file.
        return Files.write(dir.resolve(name), text.getBytes("UTF-8"));
    }
}
