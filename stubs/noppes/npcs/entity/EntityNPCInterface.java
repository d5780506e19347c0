// Stand-in for the NPC mod's NPC (working replacement): a mob of type customnpcs:npc that holds its scripts.
package noppes.npcs.entity;

import net.minecraft.entity.EntitySize;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

import noppes.npcs.entity.data.DataScript;

public class EntityNPCInterface extends MobEntity {

    public static final EntityType TYPE = new EntityType(new ResourceLocation("customnpcs:npc"), new EntitySize(0.6f, 1.9f));

    public DataScript script = new DataScript();

    public EntityNPCInterface(World world) {
        super(TYPE, world);
    }
}
