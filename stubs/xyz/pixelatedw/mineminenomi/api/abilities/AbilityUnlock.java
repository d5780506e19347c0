// Stand-in for the devil-fruit mod's ways to unlock an ability (working replacement).
package xyz.pixelatedw.mineminenomi.api.abilities;

public enum AbilityUnlock {
    PROGRESSION, COMMAND
}
