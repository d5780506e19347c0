// Stand-in for the devil-fruit mod's registries (working replacement): the ability registry.
package xyz.pixelatedw.mineminenomi.api;

import net.minecraftforge.registries.ForgeRegistry;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

public class ModRegistries {

    public static final ForgeRegistry<AbilityCore<?>> ABILITIES = new ForgeRegistry<>();
}
