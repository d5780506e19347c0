// Stand-in for Forge 1.16.5's living events (plain), with the per-tick update event.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LivingEvent extends Event {

    private final LivingEntity entity;

    public LivingEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntityLiving() {
        return entity;
    }

    public static class LivingUpdateEvent extends LivingEvent {

        public LivingUpdateEvent(LivingEntity entity) {
            super(entity);
        }
    }
}
