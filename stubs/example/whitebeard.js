// Script for the example start: an NPC running it deals double projectile damage once it has used an ability.
function onMMNMAbility(event) {
    print("[script] " + event.abilityId + " fired (slot " + event.slot + ", fire #" + event.fireCount
        + ", cooldown " + event.cooldownMs + " ms, permanent " + event.isPermanent + ")");
    event.damageMultiplier = 2.0;
}

// The end event starts at 1.0 again, and what it is left at is stored too.
function onMMNMAbilityEnd(event) {
    print("[script] " + event.abilityId + " ended");
    event.damageMultiplier = 2.0;
}
