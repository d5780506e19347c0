// Stand-in for the devil-fruit mod's devil-fruit sync packet (working replacement): the entity id and its morph.
package xyz.pixelatedw.mineminenomi.packets.server;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;
import xyz.pixelatedw.mineminenomi.data.entity.devilfruit.IDevilFruit;

public class SSyncDevilFruitPacket {

    public final int entityId;
    public final MorphInfo morph;

    public SSyncDevilFruitPacket(int entityId, IDevilFruit data) {
        this.entityId = entityId;
        this.morph = data.getCurrentMorph().orElse(null);
    }

    @Override
    public String toString() {
        return "devil fruit sync of entity " + entityId + " (morph " + morph + ")";
    }
}
