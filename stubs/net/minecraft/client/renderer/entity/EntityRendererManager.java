// Stand-in for Minecraft 1.16.5's entity renderer manager (plain): records what the renderers draw.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public class EntityRendererManager {

    /**
     * Only this stub records draws; Minecraft's manager keeps no such list.
     */
    public final List<Draw> draws = new ArrayList<>();

    /** One model drawn: by which renderer, for which entity, with which texture. */
    public static class Draw {
        public final LivingRenderer<?, ?> renderer;
        public final Entity entity;
        public final ResourceLocation texture;

        Draw(LivingRenderer<?, ?> renderer, Entity entity, ResourceLocation texture) {
            this.renderer = renderer;
            this.entity = entity;
            this.texture = texture;
        }

        @Override
        public String toString() {
            return renderer.getClass().getSimpleName() + " drew " + entity.func_145748_c_().getString()
                    + " with " + texture;
        }
    }
}
