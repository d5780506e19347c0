// Stand-in for the devil-fruit mod's items (working replacement): the cannon ball.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.item.Item;
import net.minecraftforge.fml.RegistryObject;

public class ModItems {

    public static final RegistryObject<Item> CANNON_BALL = new RegistryObject<>(new Item("mineminenomi:cannon_ball"));
}
