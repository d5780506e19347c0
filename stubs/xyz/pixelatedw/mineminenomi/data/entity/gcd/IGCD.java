// Stand-in for the devil-fruit mod's global cooldown (working replacement): ticks left before any ability may fire.
package xyz.pixelatedw.mineminenomi.data.entity.gcd;

public interface IGCD {

    boolean isOnGCD();

    int getDefaultGCD();

    void startGCD();

    void tickGCD();
}
