// Stand-in for Minecraft 1.16.5's living-entity renderer (plain): a draw is recorded, not rasterised.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;

public class LivingRenderer<T extends LivingEntity, M> {

    protected final EntityRendererManager manager;

    public LivingRenderer(EntityRendererManager manager) {
        this.manager = manager;
    }

    /** render: pushes the pose, resolves the texture, records the draw, pops the pose. */
    public void func_225623_a_(T entity, float yaw, float partialTicks, MatrixStack matrixStack,
                               IRenderTypeBuffer buffers, int light) {
        // Posts no RenderLivingEvent, unlike Forge's render, which posts Pre itself.
        matrixStack.func_227860_a_();
        ResourceLocation texture = func_110775_a(entity);
        manager.draws.add(new EntityRendererManager.Draw(this, entity, texture));
        matrixStack.func_227865_b_();
    }

    /** getTextureLocation: the entity type's own texture. */
    public ResourceLocation func_110775_a(Entity entity) {
        ResourceLocation type = entity.func_200600_R().getRegistryName();
        return new ResourceLocation(type.getNamespace() + ":textures/entity/" + type.getPath() + ".png");
    }
}
