// Stand-in for Minecraft 1.16.5's world (plain): holds entities, posts their join and update events and ticks them.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public class World {

    private final boolean clientSide;
    private final List<Entity> entities = new ArrayList<>();
    private final List<PlayerEntity> players = new ArrayList<>();
    private long gameTime;

    public World(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean func_201670_d() {
        return clientSide;
    }

    public long func_82737_E() {
        return gameTime;
    }

    public List<PlayerEntity> func_217369_A() {
        return players;
    }

    /** Adds an entity unless a listener of its join event cancels it. */
    public boolean addFreshEntity(Entity entity) {
        entity.field_70170_p = this;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) {
            return false;
        }
        entities.add(entity);
        if (entity instanceof PlayerEntity) {
            players.add((PlayerEntity) entity);
        }
        return true;
    }

    /** One game tick: the time advances, then each living entity updates and, on a server, runs its AI. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity instanceof LivingEntity && entity.func_70089_S()) {
                // A cancelled update still runs the AI here, unlike Forge, where cancelling it
                // skips the entity's tick.
                MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent((LivingEntity) entity));
                if (!clientSide && entity instanceof MobEntity) {
                    ((MobEntity) entity).field_70714_bg.tick();
                }
            }
        }
    }
}
