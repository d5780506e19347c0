/*
 * Loads NPC profiles and logs the ability registry during common setup. The constructor hooks
 * onCommonSetup onto the mod event bus. That handler reads profiles from a mmnm_npc_compat folder
 * under the config directory, queues a task that logs each registered ability key with its
 * unlocalized name, then logs how many profiles were loaded.
 */
package com.fennevel;

import com.fennevel.config.ProfileLoader;

import java.io.File;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xyz.pixelatedw.mineminenomi.api.ModRegistries;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

@Mod(FenneVel.MOD_ID)
public class FenneVel {

    public static final String MOD_ID = "fennevel";
    private static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public FenneVel() {
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener(this::onCommonSetup);
    }

    private void onCommonSetup(final FMLCommonSetupEvent event) {
        File configDir = new File(
                FMLPaths.CONFIGDIR.get().toFile(), "mmnm_npc_compat");
        ProfileLoader.load(configDir);

        // enqueueWork defers this listing to the main thread, so the profile count below can
        // appear in the log before it.
        event.enqueueWork(() -> {
            LOGGER.info("[MMNM-NPC] === Registered Mine Mine no Mi abilities ===");
            for (AbilityCore<?> core : ModRegistries.ABILITIES.getValues()) {
                ResourceLocation key = ModRegistries.ABILITIES.getKey(core);
                // Abilities with no registry key are skipped rather than logged.
                if (key != null) {
                    LOGGER.info("[MMNM-NPC]   {} (display: {})",
                            key, core.getUnlocalizedName());
                }
            }
            LOGGER.info("[MMNM-NPC] === End of ability list ===");
        });

        LOGGER.info("[MMNM-NPC] Mod initialized. Loaded {} profile(s).",
                ProfileLoader.getAllProfiles().size());
    }
}
