// Stand-in for the devil-fruit mod's alternate-mode component (working replacement): the ability's current mode.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;

public class AltModeComponent<E extends Enum<E>> extends AbilityComponent {

    private final Class<E> modes;
    private E currentMode;

    public AltModeComponent(Ability ability, Class<E> modes, E initial) {
        super(ability);
        this.modes = modes;
        this.currentMode = initial;
    }

    /** The enum class of the modes. */
    public Class<E> getAltMode() {
        return modes;
    }

    public E getCurrentMode() {
        return currentMode;
    }
}
