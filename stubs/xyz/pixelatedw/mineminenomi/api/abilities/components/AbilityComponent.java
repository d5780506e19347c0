// Stand-in for the devil-fruit mod's ability component base (working replacement).
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;

public abstract class AbilityComponent {

    protected final Ability ability;

    protected AbilityComponent(Ability ability) {
        this.ability = ability;
    }
}
