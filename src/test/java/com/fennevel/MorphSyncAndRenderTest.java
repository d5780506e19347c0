/*
 * Tests sending a zoan NPC's morph to watching players and drawing morphs on mobs. The sync tests
 * post PlayerEvent.StartTracking and read the packets recorded in WyNetwork.SENT. The render tests
 * post RenderLivingEvent.Pre through render, which reports whether the event was cancelled and
 * leaves in lastDraws the draws the renderer manager gained during that call. A mob gets its morph
 * either from the permanent bison profile after one tick or set by hand on its devil fruit
 * capability.
 */
package com.fennevel;

import static com.fennevel.TestHost.loadProfiles;
import static com.fennevel.TestHost.profile;
import static com.fennevel.TestHost.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.matrix.MatrixStack;

import example.ExampleServer;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.renderer.entity.LivingRenderer;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.DevilFruitCapability;
import xyz.pixelatedw.mineminenomi.packets.server.SSyncDevilFruitPacket;
import xyz.pixelatedw.mineminenomi.renderers.morphs.ZoanMorphRenderer2;
import xyz.pixelatedw.mineminenomi.wypi.WyNetwork;

/** Jobs 8 and 9: zoan morphs synced to watching players and drawn on NPCs. */
class MorphSyncAndRenderTest {

    /**
     * A permanent bison heavy point, which morphs the NPC on its first tick.
     */
    static final String BISON = "{'abilityId':'mineminenomi:bison_heavy_point','permanent':true}";

    @Test
    void aPlayerWatchingAMorphedZoanNpcIsSentItsMorphAndAllAreResyncedEvery200Ticks(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("entity_name_equals", "Marco", BISON),
                profile("entity_name_equals", "Jozu", InjectionAndUpkeepTest.IDLE_HIKEN));
        World world = TestHost.world();
        PlayerEntity watcher = world.func_217369_A().get(0);
        MobEntity marco = TestHost.spawn(world, "customnpcs:npc=Marco");
        MobEntity jozu = TestHost.spawn(world, "customnpcs:npc=Jozu");
        // Packets from spawning are cleared so that only packets sent by tracking are counted.
        // Tracking Marco before any tick sends nothing, because it has not morphed yet.
        WyNetwork.SENT.clear();
        track(watcher, marco);
        assertTrue(WyNetwork.SENT.isEmpty(), "no morph yet");

        tick(world, 1);
        // Jozu is given the bison morph by hand, but its profile holds no zoan ability, so
        // tracking it sends nothing. Tracking the morphed Marco sends one packet to the watcher
        // carrying Marco's entity id and the same morph object.
        DevilFruitCapability.get(jozu).setCurrentMorph(ExampleServer.BISON_HEAVY);
        track(watcher, jozu);
        assertTrue(WyNetwork.SENT.isEmpty(), "not a zoan NPC");
        track(watcher, marco);
        assertEquals(1, WyNetwork.SENT.size());
        SSyncDevilFruitPacket packet = (SSyncDevilFruitPacket) WyNetwork.SENT.get(0).packet;
        assertEquals(marco.func_145782_y(), packet.entityId);
        assertSame(ExampleServer.BISON_HEAVY, packet.morph);
        assertSame(watcher, WyNetwork.SENT.get(0).player);

        // A second player joins 30 blocks away. Over 200 ticks exactly two packets go out, one to
        // each player, so Jozu's hand-set morph is not resynced and the distant player still gets
        // Marco's.
        AbilityGoalTest.player(world, 0, 30);
        WyNetwork.SENT.clear();
        tick(world, 200);
        assertEquals("[Player, Player1]", WyNetwork.SENT.stream()
                .map(d -> d.player.func_145748_c_().getString()).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    void aFullMorphReplacesTheModelAndClearsTheZoanPoint(@TempDir Path dir) throws Exception {
        loadProfiles(dir, profile("entity_name_equals", "Marco", BISON));
        World world = TestHost.world();
        MobEntity marco = TestHost.spawn(world, "customnpcs:npc=Marco");
        // After one tick the zoan point is bison_heavy. Drawing the full morph cancels the normal
        // render, draws only NPCZoanMorphRenderer with the morph's texture, and empties the zoan
        // point.
        tick(world, 1);
        assertEquals("bison_heavy", DevilFruitCapability.get(marco).getZoanPoint());
        assertTrue(render(marco, new MatrixStack()));
        assertEquals("[NPCZoanMorphRenderer drew Marco with mineminenomi:textures/models/zoanmorph/bison_heavy.png]",
                lastDraws.toString());
        assertEquals("", DevilFruitCapability.get(marco).getZoanPoint());
    }

    @Test
    void aPartialMorphDrawsBothAMorphWithoutTextureTheFallbackAndNoMorphNothing(@TempDir Path dir) throws Exception {
        World world = TestHost.world();
        MobEntity plain = TestHost.spawn(world, "minecraft:zombie");
        // A mob with no morph keeps its normal render, and nothing extra is drawn.
        assertFalse(render(plain, new MatrixStack()));
        assertTrue(lastDraws.isEmpty());

        // A morph built with true and a texture keeps the zombie's own draw first and adds the
        // morph draw with that texture after it.
        DevilFruitCapability.get(plain).setCurrentMorph(new MorphInfo("horns", true,
                new ResourceLocation("mineminenomi:textures/horns.png"), null));
        assertTrue(render(plain, new MatrixStack()));
        assertEquals("[LivingRenderer drew zombie with minecraft:textures/entity/zombie.png, "
                + "NPCZoanMorphRenderer drew zombie with mineminenomi:textures/horns.png]", lastDraws.toString());

        // A morph built with false and no texture is drawn first, with
        // ZoanMorphRenderer2.FALLBACK_TEXTURE.
        DevilFruitCapability.get(plain).setCurrentMorph(new MorphInfo("blank", false, null, null));
        assertTrue(render(plain, new MatrixStack()));
        assertSame(ZoanMorphRenderer2.FALLBACK_TEXTURE, lastDraws.get(0).texture);
    }

    @Test
    void aMorphThatFailsToDrawPopsTheStackBackAndLeavesTheNormalRender(@TempDir Path dir) throws Exception {
        World world = TestHost.world();
        MobEntity broken = TestHost.spawn(world, "minecraft:zombie");
        // Here getTexture throws, so render returns false and the entity's own render goes ahead.
        // The stack is back to depth 1, the single entry a new MatrixStack starts with.
        DevilFruitCapability.get(broken).setCurrentMorph(new MorphInfo("broken", false, null, null) {
            @Override
            public ResourceLocation getTexture(LivingEntity entity) {
                throw new IllegalStateException("no model");
            }
        });
        MatrixStack matrixStack = new MatrixStack();
        assertFalse(render(broken, matrixStack));
        assertEquals(1, matrixStack.depth());
    }

    /**
     * The draws added by the latest render call, as a subList view of the manager's draws running
     * from the size before the post to the size after.
     */
    static List<EntityRendererManager.Draw> lastDraws;

    /** Posts the render event as the client does; true when the mod cancelled the entity's own render. */
    static boolean render(MobEntity mob, MatrixStack matrixStack) {
        EntityRendererManager manager = Minecraft.func_71410_x().func_175598_ae();
        // The size before the post marks where this call's draws begin in the manager's shared
        // list.
        int before = manager.draws.size();
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(mob,
                new LivingRenderer<MobEntity, Object>(manager), 1.0f, matrixStack, null, 0));
        lastDraws = manager.draws.subList(before, manager.draws.size());
        return cancelled;
    }

    static void track(PlayerEntity player, MobEntity mob) {
        // Posts the event fired when a player starts tracking the mob, the trigger for the morph
        // sync.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, mob));
    }
}
