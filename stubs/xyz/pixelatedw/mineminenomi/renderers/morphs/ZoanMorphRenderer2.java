// Stand-in for the devil-fruit mod's zoan morph renderer (working replacement): draws the morph with its texture.
package xyz.pixelatedw.mineminenomi.renderers.morphs;

import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.renderer.entity.LivingRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.api.morph.MorphModel;

public class ZoanMorphRenderer2<T extends LivingEntity, M extends MorphModel<T>> extends LivingRenderer<T, M> {

    public static final ResourceLocation FALLBACK_TEXTURE = new ResourceLocation("mineminenomi:textures/models/zoan_default.png");

    private final MorphInfo info;
    private LivingRenderer<?, ?> originalRenderer;

    public ZoanMorphRenderer2(EntityRendererManager manager, MorphInfo info) {
        super(manager);
        this.info = info;
    }

    public MorphInfo getMorphInfo() {
        return info;
    }

    /** The renderer of the entity's own model. */
    public void setOriginalRenderer(LivingRenderer<?, ?> renderer) {
        this.originalRenderer = renderer;
    }

    /** The morph's texture, or the fallback when it has none. */
    public ResourceLocation getTextureLocation(T entity) {
        ResourceLocation texture = info.getTexture(entity);
        return texture != null ? texture : FALLBACK_TEXTURE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceLocation func_110775_a(Entity entity) {
        return getTextureLocation((T) entity);
    }
}
