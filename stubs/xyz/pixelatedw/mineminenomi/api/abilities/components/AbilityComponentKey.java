// Stand-in for the devil-fruit mod's component keys (working replacement): a key names a component type.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

public final class AbilityComponentKey<C extends AbilityComponent> {

    private final Class<C> type;

    public AbilityComponentKey(Class<C> type) {
        this.type = type;
    }

    public Class<C> getType() {
        return type;
    }
}
