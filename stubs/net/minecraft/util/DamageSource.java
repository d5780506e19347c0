// Stand-in for Minecraft 1.16.5's damage source (plain): the entity that caused the damage and the one that hit.
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {

    private final String type;
    private final Entity directEntity;
    private final Entity sourceEntity;

    /** A projectile hit has the projectile as direct entity and its shooter as source. */
    public DamageSource(String type, Entity directEntity, Entity sourceEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.sourceEntity = sourceEntity;
    }

    /** The entity that caused the damage. */
    public Entity func_76346_g() {
        return sourceEntity;
    }

    /** The entity that hit. */
    public Entity func_76364_f() {
        return directEntity;
    }

    @Override
    public String toString() {
        return type;
    }
}
