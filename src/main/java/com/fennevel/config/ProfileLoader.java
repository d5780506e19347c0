/*
 * Keeps a static, in-memory list of NPC profiles read from JSON files in a config directory and
 * answers which of them apply to a given mob. load must run first: it clears the list, fills it
 * from the directory's .json files, or, when the directory is missing, creates it with example
 * files and leaves the list empty. getProfilesFor builds a type string and a cleaned name from the
 * entity and tests every stored profile through matches, whose result depends on each profile's
 * matchType and matchValue.
 */
package com.fennevel.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.entity.MobEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ProfileLoader — scans the config directory for JSON profiles,
 * parses them into memory, and exposes a lookup method for injection.
 */
public class ProfileLoader {

    private static final Logger LOGGER = LogManager.getLogger("fennevel");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared by load, getProfilesFor and getAllProfiles; load is the only writer, and every other
     * method reads whatever the last load left here.
     */
    private static final List<NPCProfile> PROFILES = new ArrayList<>();

    /**
     * Loads all .json files from the config dir. Creates the dir with example files if it is missing.
     */
    public static void load(File configDir) {
        // Clearing first makes each call a full reload, and every early return below leaves the
        // list empty rather than holding stale profiles.
        PROFILES.clear();

        // When the directory is missing, the example files are written but not parsed in this
        // call, so they only take effect on the next load.
        if (!configDir.exists()) {
            configDir.mkdirs();
            writeExamples(configDir);
            LOGGER.info("[MMNM-NPC] Created config folder: {}", configDir.getAbsolutePath());
            LOGGER.info("[MMNM-NPC] Example configs written. Edit them and restart the server.");
            return;
        }

        // The suffix test is case-sensitive, so "boss.JSON" is ignored, and the .txt reference
        // file written by writeExamples never qualifies. listFiles returns null when the path is
        // not a directory or cannot be read, which the next check treats like an empty folder.
        File[] files = configDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null || files.length == 0) {
            LOGGER.warn("[MMNM-NPC] No JSON files found in {}. No abilities will be injected.", configDir.getAbsolutePath());
            return;
        }

        for (File file : files) {
            if (file.getName().startsWith("_")) continue; // files prefixed with _ are skipped
            try (FileReader reader = new FileReader(file)) {
                // A null result, such as from an empty file, is skipped silently rather than
                // logged as an error.
                NPCProfile profile = GSON.fromJson(reader, NPCProfile.class);
                if (profile != null) {
                    PROFILES.add(profile);
                    LOGGER.info("[MMNM-NPC] Loaded profile from {}: matchType={}, matchValue={}, abilities={}",
                            file.getName(), profile.getMatchType(), profile.getMatchValue(),
                            profile.getAbilities().size());
                }
            } catch (Exception ex) {
                // Catching every exception per file lets one malformed profile be logged by
                // message alone while the remaining files still load.
                LOGGER.error("[MMNM-NPC] Failed to load profile {}: {}", file.getName(), ex.getMessage());
            }
        }
    }

    /**
     * Returns all profiles that match the given mob entity.
     */
    public static List<NPCProfile> getProfilesFor(MobEntity entity) {
        // The shared immutable empty list is returned here, so callers must not add to the result.
        if (PROFILES.isEmpty()) return Collections.emptyList();

        List<NPCProfile> matching = new ArrayList<>();
        // With no registry name, the type string is empty and will not equal any non-empty
        // entity_type matchValue.
        String entityTypeName = entity.func_200600_R().getRegistryName() != null
        ? entity.func_200600_R().getRegistryName().toString()
        : "";
        // func_145818_k_ picks the source: when it is true the text comes from func_200201_e,
        // otherwise from func_145748_c_.
        String rawName = entity.func_145818_k_()
        ? entity.func_200201_e().getString()
        : entity.func_145748_c_().getString();
        // Strip surrounding < > if present
        String cleanedName = rawName.replaceAll("^<(.+)>$", "$1").trim();
        LOGGER.debug("[MMNM-NPC] Name check â€” raw='{}' cleaned='{}'" ,rawName, cleanedName);

        // Profiles are tested in file-listing order, and an entity can collect several profiles,
        // including any number of "any" profiles.
        for (NPCProfile profile : PROFILES) {
            if (matches(profile, entityTypeName, cleanedName)) {
                matching.add(profile);
            }
        }
        return matching;
    }

    /**
     * Returns whether one profile applies to the given type string and cleaned name; unknown or
     * null matchTypes log a warning on every call and never match.
     */
    private static boolean matches(NPCProfile profile, String entityType, String cleanedName) {
        // A profile whose matchType is null (written as null in its file) falls to the default
        // branch as an unknown matchType.
        switch (String.valueOf(profile.getMatchType())) {
            case "entity_type":
                // Case-insensitive, so a matchValue of "MINECRAFT:ZOMBIE" matches the type
                // "minecraft:zombie"; a null matchValue simply returns false.
                return entityType.equalsIgnoreCase(profile.getMatchValue());
            case "entity_name_equals":
                // Exact and case-sensitive: "Barrage Boss" matches only that text, not "barrage
                // boss", and an empty name never matches.
                return !cleanedName.isEmpty() && cleanedName.equals(profile.getMatchValue());
            case "entity_name":
                if (cleanedName.isEmpty()) return false;
                try {
                    // find() matches anywhere in the name, so the pattern "Boss" accepts "Barrage
                    // Boss"; anchor it with ^ and $ to require the whole name. The pattern is
                    // compiled again for every entity checked.
                    return Pattern.compile(profile.getMatchValue()).matcher(cleanedName).find();
                } catch (PatternSyntaxException e) {
                    LOGGER.warn("[MMNM-NPC] Invalid regex in profile: {}", profile.getMatchValue());
                    // A bad pattern only makes this profile fail for this entity; the warning
                    // repeats on each check because nothing is cached.
                    return false;
                }
            case "any":
                // Matches every entity, including those whose cleaned name is empty.
                return true;
            default:
                LOGGER.warn("[MMNM-NPC] Unknown matchType '{}' in profile for '{}'",
                        profile.getMatchType(), profile.getMatchValue());
                return false;
        }
    }

    /**
     * The view is read-only but live, so a later load call changes what holders of this list see.
     */
    public static List<NPCProfile> getAllProfiles() { return Collections.unmodifiableList(PROFILES); }

    // -------------------------------------------------------------------------
    // Example file writer
    // -------------------------------------------------------------------------
    private static void writeExamples(File dir) {
        // Called only right after load creates the directory, so these writes never overwrite user
        // files from a previous run.
        writeExample(dir, "example_whitebeard.json", buildWhitebeardExample());
        writeExample(dir, "example_any_mob.json", buildAnyMobExample());
        writeExample(dir, "example_barrage.json", buildBarrageExample());
        // The .txt extension keeps this reference out of the .json filter in load.
        writeExample(dir, "_ABILITY_IDS_REFERENCE.txt", buildAbilityReference());
    }

    private static void writeExample(File dir, String name, String content) {
        // FileWriter replaces any existing file of that name and uses the platform's default
        // character encoding.
        try (FileWriter fw = new FileWriter(new File(dir, name))) {
            fw.write(content);
        } catch (IOException ex) {
            // A failed write is logged and the remaining examples are still attempted.
            LOGGER.error("[MMNM-NPC] Could not write example file {}: {}", name, ex.getMessage());
        }
    }

    /**
     * Each builder returns a fixed JSON text whose keys must match the fields Gson maps into
     * NPCProfile, so renaming a field there breaks these examples on the next load.
     */
    private static String buildWhitebeardExample() {
        return "{\n"
            + "  \"comment\": \"Example: NPC named exactly 'Whitebeard' uses Gura abilities\",\n"
            + "  \"matchType\": \"entity_name_equals\",\n"
            + "  \"matchValue\": \"Whitebeard\",\n"
            + "  \"abilities\": [\n"
            + "    {\n"
            + "      \"abilityId\": \"mineminenomi:gura_quake\",\n"
            + "      \"goalPriority\": 3,\n"
            + "      \"bypassCanUse\": false,\n"
            + "      \"abilitySlot\": 0,\n"
            + "      \"conditions\": {\n"
            + "        \"healthBelowPercent\": 100,\n"
            + "        \"healthAbovePercent\": 0,\n"
            + "        \"maxPlayerDistance\": 25.0,\n"
            + "        \"minPlayerDistance\": 0.0,\n"
            + "        \"minNearbyPlayers\": 1,\n"
            + "        \"maxNearbyPlayers\": 100\n"
            + "      }\n"
            + "    },\n"
            + "    {\n"
            + "      \"abilityId\": \"mineminenomi:gura_shima\",\n"
            + "      \"goalPriority\": 2,\n"
            + "      \"bypassCanUse\": false,\n"
            + "      \"abilitySlot\": 1,\n"
            + "      \"conditions\": {\n"
            + "        \"healthBelowPercent\": 50,\n"
            + "        \"healthAbovePercent\": 0,\n"
            + "        \"maxPlayerDistance\": 30.0,\n"
            + "        \"minPlayerDistance\": 5.0,\n"
            + "        \"minNearbyPlayers\": 2,\n"
            + "        \"maxNearbyPlayers\": 100\n"
            + "      }\n"
            + "    }\n"
            + "  ]\n"
            + "}\n";
    }

    /**
     * Shows matchType entity_type, so the matchValue is compared against the entity's registry
     * name, ignoring case.
     */
    private static String buildAnyMobExample() {
        return "{\n"
            + "  \"comment\": \"Example: All CustomNPCs entities (same entity type) get Hiken\",\n"
            + "  \"matchType\": \"entity_type\",\n"
            + "  \"matchValue\": \"customnpcs:npc\",\n"
            + "  \"abilities\": [\n"
            + "    {\n"
            + "      \"abilityId\": \"mineminenomi:hiken\",\n"
            + "      \"goalPriority\": 4,\n"
            + "      \"bypassCanUse\": false,\n"
            + "      \"abilitySlot\": 0,\n"
            + "      \"conditions\": {\n"
            + "        \"healthBelowPercent\": 100,\n"
            + "        \"healthAbovePercent\": 0,\n"
            + "        \"maxPlayerDistance\": 20.0,\n"
            + "        \"minPlayerDistance\": 0.0,\n"
            + "        \"minNearbyPlayers\": 1,\n"
            + "        \"maxNearbyPlayers\": 100\n"
            + "      }\n"
            + "    }\n"
            + "  ]\n"
            + "}\n";
    }

    /**
     * Unlike the other examples, this one sets noCooldown, repeatCount, repeatIntervalTicks and
     * fireInAllDirections and omits some condition keys, so what those absent keys mean depends on
     * how NPCProfile treats missing fields.
     */
    private static String buildBarrageExample() {
        return "{\n"
            + "  \"comment\": \"Example: NPC 'Barrage Boss' fires abilities in all directions with no cooldown\",\n"
            + "  \"matchType\": \"entity_name_equals\",\n"
            + "  \"matchValue\": \"Barrage Boss\",\n"
            + "  \"abilities\": [\n"
            + "    {\n"
            + "      \"abilityId\": \"mineminenomi:hiken\",\n"
            + "      \"goalPriority\": 3,\n"
            + "      \"bypassCanUse\": true,\n"
            + "      \"abilitySlot\": 0,\n"
            + "      \"noCooldown\": true,\n"
            + "      \"repeatCount\": 8,\n"
            + "      \"repeatIntervalTicks\": 2,\n"
            + "      \"fireInAllDirections\": true,\n"
            + "      \"conditions\": {\n"
            + "        \"healthBelowPercent\": 100,\n"
            + "        \"healthAbovePercent\": 0,\n"
            + "        \"maxPlayerDistance\": 50.0,\n"
            + "        \"minNearbyPlayers\": 1\n"
            + "      }\n"
            + "    },\n"
            + "    {\n"
            + "      \"abilityId\": \"mineminenomi:gura_quake\",\n"
            + "      \"goalPriority\": 2,\n"
            + "      \"bypassCanUse\": true,\n"
            + "      \"abilitySlot\": 1,\n"
            + "      \"noCooldown\": true,\n"
            + "      \"repeatCount\": 5,\n"
            + "      \"repeatIntervalTicks\": 0,\n"
            + "      \"fireInAllDirections\": false,\n"
            + "      \"conditions\": {\n"
            + "        \"healthBelowPercent\": 100,\n"
            + "        \"maxPlayerDistance\": 30.0,\n"
            + "        \"minNearbyPlayers\": 1\n"
            + "      }\n"
            + "    }\n"
            + "  ]\n"
            + "}\n";
    }

    /**
     * Plain text for people editing profiles; nothing in this class parses it back.
     */
    private static String buildAbilityReference() {
        return "MMNM ABILITY ID REFERENCE\n"
            + "Format: mineminenomi:<id>\n"
            + "Rule: Take the ability name, lowercase it, replace spaces with _, remove special chars.\n"
            + "Examples:\n"
            + "  Hiken              -> mineminenomi:hiken\n"
            + "  Gura Quake         -> mineminenomi:gura_quake\n"
            + "  Gura Shima         -> mineminenomi:gura_shima\n"
            + "  Gura Ryusei Kazan  -> mineminenomi:gura_ryusei_kazan\n"
            + "  Hie Hie no Mi (Logia) -> mineminenomi:hie_hie_no_mi_logia\n"
            + "  Magu Magu Kagami   -> mineminenomi:magu_magu_kagami\n"
            + "  Yami Yami no Mi (Logia) -> mineminenomi:yami_yami_no_mi_logia\n"
            + "  Gomu Gomu no Pistol -> mineminenomi:gomu_gomu_no_pistol\n"
            + "  Busoshoku Haki: Hardening -> mineminenomi:busoshoku_haki_hardening\n"
            + "  Kenbunshoku Haki: Future Sight -> mineminenomi:kenbunshoku_haki_future_sight\n"
            + "\nTIP: Enable debug logging to see ALL registered IDs on server start:\n"
            + "  Set 'logAllAbilities: true' in the main config (not yet implemented, see LOGGER output).\n"
            + "\nCATEGORIES (ability folder names = fruit names):\n"
            + "  mera = Mera Mera no Mi (fire)\n"
            + "  gura = Gura Gura no Mi (quake, Whitebeard)\n"
            + "  yami = Yami Yami no Mi (darkness, Blackbeard)\n"
            + "  hie  = Hie Hie no Mi (ice, Aokiji)\n"
            + "  magu = Magu Magu no Mi (magma, Akainu)\n"
            + "  pika = Pika Pika no Mi (light, Kizaru)\n"
            + "  gomu = Gomu Gomu no Mi (rubber, Luffy)\n"
            + "  moku = Moku Moku no Mi (smoke, Smoker)\n"
            + "  suna = Suna Suna no Mi (sand, Crocodile)\n"
            + "  ope  = Ope Ope no Mi (room, Law)\n"
            + "  ito  = Ito Ito no Mi (string, Doflamingo)\n"
            + "  goro = Goro Goro no Mi (lightning, Enel)\n"
            + "  doku = Doku Doku no Mi (poison, Magellan)\n"
            + "  hana = Hana Hana no Mi (flower, Robin)\n"
            + "  bari = Bari Bari no Mi (barrier, Bartolomeo)\n"
            + "  horo = Horo Horo no Mi (hollow, Perona)\n"
            + "  zushi = Zushi Zushi no Mi (gravity, Fujitora)\n"
            + "  mero = Mero Mero no Mi (love, Boa Hancock)\n"
            + "  gasu = Gasu Gasu no Mi (gas, Caesar)\n"
            + "  yuki = Yuki Yuki no Mi (snow, Monet)\n"
            + "  kage = Kage Kage no Mi (shadow, Moria)\n"
            + "  noro = Noro Noro no Mi (slow, Foxy)\n"
            + "  sube = Sube Sube no Mi (smooth, Alvida)\n"
            + "  haki = Haki abilities\n"
            + "  rokushiki = Six Powers (CP9)\n"
            + "  blackleg = Black Leg (Sanji)\n"
            + "  swordsman = Swordsman abilities (Zoro)\n";
    }
}
