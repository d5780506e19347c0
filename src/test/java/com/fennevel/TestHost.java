package com.fennevel;

import com.fennevel.config.ProfileLoader;

import example.ExampleServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.MobEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

import com.fennevel.client.NPCRenderHandler;
import com.fennevel.events.NPCEventHandler;

/** Joins the mod to the stand-in host as the example does: its abilities, the mod's handlers, a world. */
final class TestHost {

    static {
        // Runs once, the first time a test touches TestHost, so tests that never call startMod
        // still have the abilities and both handlers.
        ExampleServer.registerAbilities();
        MinecraftForge.EVENT_BUS.register(NPCEventHandler.class);
        MinecraftForge.EVENT_BUS.register(NPCRenderHandler.class);
    }

    /** Writes each profile (JSON with ' for ") to its own file in the folder and loads the folder. */
    static void loadProfiles(Path dir, String... profiles) throws IOException {
        for (int i = 0; i < profiles.length; i++) {
            // Files are p0.json, p1.json and so on in argument order; nothing here removes files
            // already in the folder.
            Files.write(dir.resolve("p" + i + ".json"), json(profiles[i]).getBytes("UTF-8"));
        }
        ProfileLoader.load(dir.toFile());
    }

    static String profile(String matchType, String matchValue, String... abilities) {
        // Nothing is escaped and abilities are joined as given, so each must already be a quoted
        // value. Example: profile("any", "good") gives
        // {'matchType':'any','matchValue':'good','abilities':[]}.
        return "{'matchType':'" + matchType + "','matchValue':'" + matchValue + "','abilities':["
                + String.join(",", abilities) + "]}";
    }

    static String json(String text) {
        // Every ' becomes ", so a value cannot hold an apostrophe.
        return text.replace('\'', '"');
    }

    /** A server world with one player 10 blocks from where the mobs stand. */
    static World world() {
        World world = new World(false);
        PlayerEntity player = new PlayerEntity(world, "Player");
        player.setPos(10, 64, 0);
        world.addFreshEntity(player);
        return world;
    }

    /** As the example's mob argument; a script path may be absolute. */
    static MobEntity spawn(World world, String spec) {
        try {
            // A relative script path resolves against the working directory; Path.resolve returns
            // an absolute one unchanged.
            return ExampleServer.spawn(world, spec, Paths.get(""));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void tick(World world, int ticks) {
        for (int i = 0; i < ticks; i++) world.tick();
    }

    /** The messages the mod and the stand-ins log while the action runs. */
    static List<String> log(Runnable action) {
        List<String> lines = new ArrayList<>();
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                lines.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerConfig root = context.getConfiguration().getRootLogger();
        // Messages below INFO are not captured; updateLoggers makes loggers that already exist use
        // the new appender.
        root.addAppender(appender, Level.INFO, null);
        context.updateLoggers();
        try {
            action.run();
        } finally {
            // Done in finally, even when the action throws, so a later capture does not also fill
            // this list.
            root.removeAppender("capture");
            context.updateLoggers();
        }
        return lines;
    }

    private TestHost() {}
}
