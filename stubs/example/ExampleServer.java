// Example start (not part of the mod): does the host's part. It loads the mod, registers the devil-fruit
// abilities it may be given, builds a server world with one player and the mobs named on the command line,
// ticks it at 20 ticks a second, then has each mob hit the player with a projectile, the player start
// tracking each mob, and each mob rendered once on the client.
package example;

import com.fennevel.FenneVel;
import com.fennevel.client.NPCRenderHandler;
import com.fennevel.events.NPCEventHandler;
import com.mojang.blaze3d.matrix.MatrixStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.entity.EntityRendererManager;
import net.minecraft.client.renderer.entity.LivingRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntitySize;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.entity.EntityNPCInterface;

import xyz.pixelatedw.mineminenomi.api.ModRegistries;
import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.MorphAbility2;
import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.init.ModItems;
import xyz.pixelatedw.mineminenomi.wypi.WyNetwork;

public class ExampleServer {

    /** The two directions Gura Shima can tilt the island. */
    public enum ShimaMode { LEFT, RIGHT }

    public static final MorphInfo BISON_HEAVY = new MorphInfo("bison_heavy", false,
            new ResourceLocation("mineminenomi:textures/models/zoanmorph/bison_heavy.png"), new EntitySize(1.4f, 2.8f));

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: <game dir> <ticks> [<entity type>[=<custom name>][@<script>.js] ...]");
            System.exit(2);
        }
        Path gameDir = Paths.get(args[0]);
        int ticks = Integer.parseInt(args[1]);
        startMod(gameDir);

        World world = new World(false);
        PlayerEntity player = new PlayerEntity(world, "Player");
        player.setPos(10, 64, 0);
        world.addFreshEntity(player);
        List<MobEntity> mobs = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            mobs.add(spawn(world, args[i], gameDir));
        }
        for (int t = 0; t < ticks; t++) {
            world.tick();
            Thread.sleep(50);
        }

        EntityType arrowType = new EntityType(new ResourceLocation("minecraft:arrow"), new EntitySize(0.5f, 0.5f));
        for (MobEntity mob : mobs) {
            Entity arrow = new Entity(arrowType, world);
            LivingHurtEvent hurt = new LivingHurtEvent(player, new DamageSource("arrow", arrow, mob), 10);
            MinecraftForge.EVENT_BUS.post(hurt);
            System.out.println(mob.func_145748_c_().getString() + "'s projectile of 10 damage hits the player for "
                    + hurt.getAmount());
        }

        for (MobEntity mob : mobs) {
            int sent = WyNetwork.SENT.size();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, mob));
            System.out.println("The player starts tracking " + mob.func_145748_c_().getString() + ": sent "
                    + WyNetwork.SENT.subList(sent, WyNetwork.SENT.size()).stream().map(d -> d.packet).collect(Collectors.toList()));
        }

        EntityRendererManager manager = Minecraft.func_71410_x().func_175598_ae();
        IRenderTypeBuffer buffers = new IRenderTypeBuffer() { };
        for (MobEntity mob : mobs) {
            int drawn = manager.draws.size();
            LivingRenderer<MobEntity, Object> own = new LivingRenderer<>(manager);
            MatrixStack matrixStack = new MatrixStack();
            boolean cancelled = MinecraftForge.EVENT_BUS.post(
                    new RenderLivingEvent.Pre<>(mob, own, 1.0f, matrixStack, buffers, 0xF000F0));
            if (!cancelled) {
                own.func_225623_a_(mob, mob.field_70177_z, 1.0f, matrixStack, buffers, 0xF000F0);
            }
            System.out.println("Render " + mob.func_145748_c_().getString() + ": event cancelled=" + cancelled
                    + ", drawn " + manager.draws.subList(drawn, manager.draws.size()));
        }
    }

    /** Loads the mod as Forge does: construction, common setup and its queued work, then its event handlers. */
    public static void startMod(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        registerAbilities();
        new FenneVel();
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(setup);
        setup.runQueuedWork();
        MinecraftForge.EVENT_BUS.register(NPCEventHandler.class);
        MinecraftForge.EVENT_BUS.register(NPCRenderHandler.class);
    }

    /** What the devil-fruit mod and its add-on register. */
    public static void registerAbilities() {
        register("mineminenomi:hiken", new AbilityCore<>("Hiken", core -> new Ability(core, 40)));
        register("mineminenomi:gura_quake", new AbilityCore<>("Gura Quake", core -> new Ability(core, 100).withCharge(20)));
        register("mineminenomi:gura_shima", new AbilityCore<>("Gura Shima",
                core -> new Ability(core, 100).withContinuity(40).withAltMode(ShimaMode.class, ShimaMode.LEFT)));
        register("mineminenomi:bison_heavy_point", new AbilityCore<>("Bison Heavy Point",
                core -> new MorphAbility2(core, 20, BISON_HEAVY)));
        register("cartaddon:genkotsu_meteor", new AbilityCore<>("Genkotsu Meteor", core -> new Ability(core, 60)
                .withCanUseCheck(user -> user.func_184582_a(EquipmentSlotType.OFFHAND).func_77973_b() == ModItems.CANNON_BALL.get())));
    }

    private static void register(String id, AbilityCore<?> core) {
        ModRegistries.ABILITIES.register(new ResourceLocation(id), core);
    }

    /**
     * Adds a mob from "<entity type>[=<custom name>][@<script>.js]" at the world's origin; an NPC of the NPC
     * mod gets one script container running the file (relative to the game directory).
     */
    public static MobEntity spawn(World world, String spec, Path gameDir) throws IOException {
        int at = spec.indexOf('@');
        String script = at < 0 ? null : new String(Files.readAllBytes(gameDir.resolve(spec.substring(at + 1))), "UTF-8");
        spec = at < 0 ? spec : spec.substring(0, at);
        int eq = spec.indexOf('=');
        String type = eq >= 0 ? spec.substring(0, eq) : spec;
        MobEntity mob = type.equals("customnpcs:npc") ? new EntityNPCInterface(world)
                : new MobEntity(new EntityType(new ResourceLocation(type), new EntitySize(0.6f, 1.95f)), world);
        if (eq >= 0) mob.setCustomName(spec.substring(eq + 1));
        if (script != null) {
            if (!(mob instanceof EntityNPCInterface)) throw new IllegalArgumentException("only customnpcs:npc runs scripts");
            ((EntityNPCInterface) mob).script.getScripts().add(new ScriptContainer(script));
        }
        mob.setPos(0, 64, 0);
        world.addFreshEntity(mob);
        return mob;
    }
}
