// Stand-in for the devil-fruit mod's network (working replacement): records and logs what goes to which player.
package xyz.pixelatedw.mineminenomi.wypi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WyNetwork {

    private static final Logger LOGGER = LogManager.getLogger("mineminenomi");

    /** Everything sent, in order. */
    public static final List<Delivery> SENT = new ArrayList<>();

    public static void sendTo(Object packet, PlayerEntity player) {
        SENT.add(new Delivery(packet, player));
        LOGGER.info("[MMNM] sent {} to {}", packet, player.func_145748_c_().getString());
    }

    /** Sends to every player tracking the entity: here, every player of its world. */
    public static void sendToAllTracking(Object packet, Entity entity) {
        for (PlayerEntity player : entity.field_70170_p.func_217369_A()) {
            sendTo(packet, player);
        }
    }

    public static class Delivery {
        public final Object packet;
        public final PlayerEntity player;

        Delivery(Object packet, PlayerEntity player) {
            this.packet = packet;
            this.player = player;
        }
    }
}
