// Stand-in for the devil-fruit mod's ability core (working replacement): a named ability kind that creates instances.
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.function.Function;

public class AbilityCore<A extends IAbility> {

    private final String name;
    private final Function<AbilityCore<A>, A> factory;

    public AbilityCore(String name, Function<AbilityCore<A>, A> factory) {
        this.name = name;
        this.factory = factory;
    }

    public A createAbility() {
        return factory.apply(this);
    }

    public String getUnlocalizedName() {
        return name;
    }
}
