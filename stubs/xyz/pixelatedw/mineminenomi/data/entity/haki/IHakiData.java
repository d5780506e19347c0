// Stand-in for the devil-fruit mod's haki data (working replacement).
package xyz.pixelatedw.mineminenomi.data.entity.haki;

public interface IHakiData {

    float getBusoshokuHakiExp();

    void setBusoshokuHakiExp(float exp);

    float getKenbunshokuHakiExp();

    void setKenbunshokuHakiExp(float exp);

    int getHakiOveruse();

    void setHakiOveruse(int overuse);
}
