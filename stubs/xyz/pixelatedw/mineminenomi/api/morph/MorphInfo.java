// Stand-in for the devil-fruit mod's morph description (working replacement): form, partial flag, texture, size.
package xyz.pixelatedw.mineminenomi.api.morph;

import net.minecraft.entity.EntitySize;
import net.minecraft.entity.LivingEntity;
import net.minecraft.util.ResourceLocation;

public class MorphInfo {

    private final String form;
    private final boolean partial;
    private final ResourceLocation texture;
    private final EntitySize size;

    public MorphInfo(String form, boolean partial, ResourceLocation texture, EntitySize size) {
        this.form = form;
        this.partial = partial;
        this.texture = texture;
        this.size = size;
    }

    public String getForm() {
        return form;
    }

    /** A partial morph is drawn over the entity's own model. */
    public boolean isPartial() {
        return partial;
    }

    /** The morph's texture; null when it has none. */
    public ResourceLocation getTexture(LivingEntity entity) {
        return texture;
    }

    @Override
    public String toString() {
        return form + " (" + size + ")";
    }
}
