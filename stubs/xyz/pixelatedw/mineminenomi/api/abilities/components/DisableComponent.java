// Stand-in for the devil-fruit mod's disable component (working replacement).
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;

public class DisableComponent extends AbilityComponent {

    private boolean disabled;

    public DisableComponent(Ability ability) {
        super(ability);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
