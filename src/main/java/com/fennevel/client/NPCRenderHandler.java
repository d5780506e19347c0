/*
 * Replaces the client render of non-player living entities that have devil fruit data and zoan
 * morph info with a morph render. onEntityRenderPre cancels the normal render and draws through
 * NPCZoanMorphRenderer; for a partial morph it first draws the entity's own renderer. A
 * thread-local flag makes the nested render events skip the handler. If the morph render throws,
 * the matrix stack is trimmed back to its recorded depth by reflecting on its internal deque, and
 * the event is uncanceled so the normal render still runs.
 */
package com.fennevel.client;

import com.fennevel.FenneVel;
import com.mojang.blaze3d.matrix.MatrixStack;

import java.lang.reflect.Field;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.renderer.entity.LivingRenderer;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xyz.pixelatedw.mineminenomi.api.helpers.MorphHelper;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;

@Mod.EventBusSubscriber(modid = FenneVel.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class NPCRenderHandler {

    private static final Logger LOGGER = LogManager.getLogger(FenneVel.MOD_ID);

    /**
     * Set true while this handler issues its own render calls, so the RenderLivingEvent.Pre events
     * those calls fire return at once instead of recursing.
     */
    private static final ThreadLocal<Boolean> IS_RENDERING =
            ThreadLocal.withInitial(() -> false);

    /**
     * Cached reflective handle to the MatrixStack's internal deque; stays null when the lookup
     * failed.
     */
    private static Field matrixStackField = null;
    /**
     * Records that the lookup was attempted, so a failed lookup is not retried or logged again on
     * every frame.
     */
    private static boolean fieldLookupDone = false;

    /**
     * Vanilla rendering is left untouched whenever this returns early: for nested calls, for
     * players, and when the capability or zoan info lookup throws or yields null.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void onEntityRenderPre(RenderLivingEvent.Pre event) {
        if (IS_RENDERING.get()) {
            return;
        }

        LivingEntity entity = event.getEntity();
        // Players keep their normal rendering path; only other living entities are handled here.
        if (entity instanceof PlayerEntity) {
            return;
        }

        IDevilFruit props;
        try {
            props = DevilFruitCapability.get(entity);
        } catch (Exception e) {
            return;
        }

        if (props == null) {
            return;
        }

        MorphInfo info;
        try {
            info = MorphHelper.getZoanInfo(entity);
        } catch (Exception e) {
            return;
        }

        if (info == null) {
            return;
        }

        // Clear the zoan point
        props.setZoanPoint("");

        LOGGER.info("[MMNM-NPC][CLIENT] render entity={} morphClass={} isPartial={} form={}",
                entity.func_145748_c_().getString(),
                info.getClass().getSimpleName(),
                info.isPartial(),
                info.getForm());

        MatrixStack ms = event.getMatrixStack();
        // Captured before any drawing so that a failure can be unwound; -1 means the depth could
        // not be read.
        int depthBefore = getStackDepth(ms);

        // Cancelling stops the vanilla renderer from also drawing the entity, and the flag is
        // raised just before the nested render calls begin.
        event.setCanceled(true);
        IS_RENDERING.set(true);

        try {
            EntityRendererManager manager = Minecraft.func_71410_x().func_175598_ae();

            if (info.isPartial()) {
                // Partial morph: first render the entity with its original renderer,
                // then render the zoan morph on top.
                LivingRenderer originalRenderer = event.getRenderer();
                originalRenderer.func_225623_a_(
                        entity, entity.field_70177_z,
                        event.getPartialRenderTick(),
                        ms, event.getBuffers(), event.getLight());

                // A new morph renderer is built on every render from the current morph info, so
                // changes to the form are picked up without caching.
                NPCZoanMorphRenderer zoanRenderer = new NPCZoanMorphRenderer(manager, info);
                // Hand over the original renderer to the morph renderer.
                zoanRenderer.setOriginalRenderer(event.getRenderer());
                zoanRenderer.func_225623_a_(
                        entity, entity.field_70177_z,
                        event.getPartialRenderTick(),
                        ms, event.getBuffers(), event.getLight());
            } else {
                // Full morph: only renders the zoan model.
                NPCZoanMorphRenderer zoanRenderer = new NPCZoanMorphRenderer(manager, info);
                // Hand over the original renderer to the morph renderer.
                zoanRenderer.setOriginalRenderer(event.getRenderer());
                zoanRenderer.func_225623_a_(
                        entity, entity.field_70177_z,
                        event.getPartialRenderTick(),
                        ms, event.getBuffers(), event.getLight());
            }
        } catch (Throwable t) {
            // On any Throwable the handler logs the error, unwinds the stack, and clears the
            // cancel flag, so this frame falls back to the normal render instead of showing
            // nothing.
            LOGGER.error("[MMNM-NPC] ZoanMorphRenderer failed for {} (form={}, partial={}): {}",
                    entity.func_145748_c_().getString(),
                    info.getForm(), info.isPartial(), t.toString());
            LOGGER.error("[MMNM-NPC] Full stack trace:", t);

            restoreStackDepth(ms, depthBefore);
            event.setCanceled(false);
        } finally {
            // Cleared in finally so an exception cannot leave the flag stuck on, which would make
            // every later render on this thread skip the handler.
            IS_RENDERING.set(false);
        }
    }

    /**
     * Reads the deque size through the cached field. Returns -1 when the field is unavailable or
     * cannot be read, and restoreStackDepth treats -1 as nothing to do.
     */
    private static int getStackDepth(MatrixStack ms) {
        Field f = getMatrixStackField(ms);
        if (f == null) {
            return -1;
        }
        try {
            Deque<?> deque = (Deque<?>) f.get(ms);
            return deque.size();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Example: a recorded depth of 3 and a depth of 5 after a failure give an excess of 2, so
     * func_227865_b_ is called twice. When the current size is at or below the target, the excess
     * is zero or negative and the loop does nothing.
     */
    private static void restoreStackDepth(MatrixStack ms, int targetDepth) {
        if (targetDepth < 0) {
            return;
        }
        Field f = getMatrixStackField(ms);
        if (f == null) {
            return;
        }
        try {
            Deque<?> deque = (Deque<?>) f.get(ms);
            int excess = deque.size() - targetDepth;
            for (int i = 0; i < excess; i++) {
                ms.func_227865_b_();
            }
        } catch (Exception e) {
            LOGGER.warn("[MMNM-NPC] Could not restore MatrixStack depth: {}", e.getMessage());
        }
    }

    /**
     * The declared field is looked up on the runtime class of the first stack passed in, and only
     * on the first call. The result, a field or null, is reused for every later call.
     */
    private static Field getMatrixStackField(MatrixStack ms) {
        if (!fieldLookupDone) {
            fieldLookupDone = true;
            try {
                Field f = ms.getClass().getDeclaredField("field_227859_a_");
                f.setAccessible(true);
                matrixStackField = f;
            } catch (NoSuchFieldException e) {
                LOGGER.warn("[MMNM-NPC] MatrixStack.field_227859_a_ not found \u00e2\u20ac\u201d depth restoration disabled: {}",
                        e.getMessage());
            }
        }
        return matrixStackField;
    }
}
