/*
 * Subclass of the mod's zoan morph renderer that NPCRenderHandler uses for non-player entities. It
 * takes its texture from the morph info when one is available.
 */
package com.fennevel.client;

import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.api.morph.MorphModel;
import xyz.pixelatedw.mineminenomi.renderers.morphs.ZoanMorphRenderer2;

@OnlyIn(Dist.CLIENT)
public class NPCZoanMorphRenderer<T extends LivingEntity, M extends MorphModel<T>>
        extends ZoanMorphRenderer2<T, M> {

    /**
     * Passes the manager and the morph info straight to the parent, which builds the morph
     * rendering from them.
     */
    public NPCZoanMorphRenderer(EntityRendererManager manager, MorphInfo info) {
        super(manager, info);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // Prefer the morph info texture; fall back to the parent's texture when null.
        ResourceLocation tex = getMorphInfo().getTexture(entity);
        if (tex != null) {
            return tex;
        }
        return super.getTextureLocation(entity);
    }

    /**
     * Bridges the raw Entity signature to the typed texture method through an unchecked cast. An
     * entity that is not a LivingEntity fails here with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public ResourceLocation func_110775_a(Entity entity) {
        return getTextureLocation((T) entity);
    }
}
