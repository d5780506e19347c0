// Stand-in for Minecraft 1.16.5's entity type (plain): its registry name and its dimensions.
package net.minecraft.entity;

import net.minecraft.util.ResourceLocation;

public class EntityType {

    private final ResourceLocation registryName;
    private final EntitySize size;

    public EntityType(ResourceLocation registryName, EntitySize size) {
        this.registryName = registryName;
        this.size = size;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public EntitySize getDimensions() {
        return size;
    }
}
