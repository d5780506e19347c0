// Stand-in for the devil-fruit mod's devil-fruit data (working replacement): the current morph and zoan point.
package xyz.pixelatedw.mineminenomi.data.entity.devilfruit;

import java.util.Optional;

import xyz.pixelatedw.mineminenomi.api.morph.MorphInfo;

public interface IDevilFruit {

    Optional<MorphInfo> getCurrentMorph();

    void setCurrentMorph(MorphInfo morph);

    String getZoanPoint();

    void setZoanPoint(String zoanPoint);
}
