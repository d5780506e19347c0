/*
 * Checks the mod's first start and its JSON profile loading and matching. Each test writes profile
 * files into a JUnit temporary folder and loads them through ProfileLoader. It then reads the
 * outcome from captured log lines or from the profiles matched for a spawned mob. TestHost
 * supplies the helpers that write profiles, build a world with one player, spawn a mob from a
 * "type=name" spec and capture log messages while an action runs. ProfileLoader's lists are
 * reached statically, so each test loads its own folder before it asserts on them.
 */
package com.fennevel;

import static com.fennevel.TestHost.loadProfiles;
import static com.fennevel.TestHost.profile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennevel.config.NPCProfile;
import com.fennevel.config.ProfileLoader;

import example.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.world.World;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: the start, profile loading and profile matching. */
class StartAndProfilesTest {

    @Test
    void firstStartWritesTheExamplesAndTheNextSetupLoadsThem(@TempDir Path gameDir) {
        List<String> log = TestHost.log(() -> ExampleServer.startMod(gameDir));
        Path config = gameDir.resolve("config/mmnm_npc_compat");
        for (String file : new String[] { "example_whitebeard.json", "example_any_mob.json", "example_barrage.json",
                "_ABILITY_IDS_REFERENCE.txt" }) {
            assertTrue(Files.exists(config.resolve(file)), file);
        }
        // The first setup reports 0 profiles even though the example files are on disk once
        // startMod returns. The start also logs each registered ability id with its display name.
        assertTrue(log.contains("[MMNM-NPC] Mod initialized. Loaded 0 profile(s)."), log.toString());
        assertTrue(log.contains("[MMNM-NPC]   mineminenomi:gura_quake (display: Gura Quake)"), log.toString());
        assertTrue(log.contains("[MMNM-NPC]   cartaddon:genkotsu_meteor (display: Genkotsu Meteor)"), log.toString());

        // Posting a second common setup makes the mod read the folder again, and the count rises
        // to 3 with the example .json files present.
        log = TestHost.log(() -> {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            FMLJavaModLoadingContext.get().getModEventBus().post(setup);
            setup.runQueuedWork();
        });
        assertTrue(log.contains("[MMNM-NPC] Mod initialized. Loaded 3 profile(s)."), log.toString());
    }

    @Test
    void loadSkipsUnderscoreFilesLogsABadFileAndAReloadReplacesTheList(@TempDir Path dir) throws Exception {
        // Three cases: a valid profile, a valid one whose file name starts with "_", and JSON cut
        // off mid-object.
        Files.write(dir.resolve("good.json"), TestHost.json(profile("any", "good")).getBytes("UTF-8"));
        Files.write(dir.resolve("_off.json"), TestHost.json(profile("any", "off")).getBytes("UTF-8"));
        Files.write(dir.resolve("bad.json"), "{ \"matchType\": ".getBytes("UTF-8"));
        List<String> log = TestHost.log(() -> ProfileLoader.load(dir.toFile()));
        // Only "good" is loaded: the underscore file is skipped, and the broken file is logged
        // rather than thrown.
        assertEquals(Arrays.asList("good"), matchValues(ProfileLoader.getAllProfiles()));
        assertTrue(log.stream().anyMatch(l -> l.startsWith("[MMNM-NPC] Failed to load profile bad.json")), log.toString());

        // After "good" is deleted and "other" is added, a second load leaves only "other", so
        // loading replaces the list rather than adding to it.
        Files.delete(dir.resolve("good.json"));
        Files.write(dir.resolve("other.json"), TestHost.json(profile("any", "other")).getBytes("UTF-8"));
        ProfileLoader.load(dir.toFile());
        assertEquals(Arrays.asList("other"), matchValues(ProfileLoader.getAllProfiles()));
    }

    @Test
    void profilesMatchByTypeInAnyCaseExactNameRegexAnywhereOrAny(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("entity_type", "CustomNPCs:NPC"), profile("entity_name_equals", "Whitebeard"),
                profile("entity_name", "beard"), profile("any", ""));
        World world = TestHost.world();
        // The type "CustomNPCs:NPC" matches "customnpcs:npc" despite the case difference, and
        // "beard" is found inside "Whitebeard".
        assertEquals("[any, entity_name, entity_name_equals, entity_type]", matchTypes(world, "customnpcs:npc=Whitebeard"));
        // A custom name wrapped in angle brackets still counts as equal to "Whitebeard".
        assertEquals("[any, entity_name, entity_name_equals]", matchTypes(world, "minecraft:zombie=<Whitebeard>"));
        // "Whitebeard Jr" fails the exact test but still contains "beard".
        assertEquals("[any, entity_name]", matchTypes(world, "minecraft:zombie=Whitebeard Jr"));
        // With no custom name, only the "any" profile matches.
        assertEquals("[any]", matchTypes(world, "minecraft:zombie"));
    }

    @Test
    void unknownMatchTypeAndBadRegexWarnAndDoNotMatch(@TempDir Path dir) throws Exception {
        // The last profile is raw JSON whose matchType is null.
        loadProfiles(dir, profile("entity_tag", "boss"), profile("entity_name", "(["), profile("any", ""),
                "{'matchType':null,'matchValue':'none'}");
        World world = TestHost.world();
        // Only the matching is captured here, not the load, so the three warnings are logged when
        // a mob is matched.
        List<String> log = TestHost.log(() -> assertEquals("[any]", matchTypes(world, "minecraft:zombie=Boss")));
        assertTrue(log.contains("[MMNM-NPC] Unknown matchType 'entity_tag' in profile for 'boss'"), log.toString());
        assertTrue(log.contains("[MMNM-NPC] Invalid regex in profile: (["), log.toString());
        assertTrue(log.contains("[MMNM-NPC] Unknown matchType 'null' in profile for 'none'"), log.toString());
    }

    /**
     * The types are sorted so the assertion does not depend on the order the profiles were loaded
     * in.
     */
    private static String matchTypes(World world, String mob) {
        return ProfileLoader.getProfilesFor(TestHost.spawn(world, mob)).stream()
                .map(NPCProfile::getMatchType).sorted().collect(Collectors.toList()).toString();
    }

    private static List<String> matchValues(List<NPCProfile> profiles) {
        return profiles.stream().map(NPCProfile::getMatchValue).collect(Collectors.toList());
    }
}
