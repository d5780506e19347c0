// Stand-in for Minecraft 1.16.5's player (plain): a named living entity that may be a spectator.
package net.minecraft.entity.player;

import net.minecraft.entity.EntitySize;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public class PlayerEntity extends LivingEntity {

    public static final EntityType TYPE = new EntityType(new ResourceLocation("minecraft:player"), new EntitySize(0.6f, 1.8f));

    private boolean spectator;

    public PlayerEntity(World world, String name) {
        super(TYPE, world);
        setCustomName(name);
    }

    public boolean func_175149_v() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
