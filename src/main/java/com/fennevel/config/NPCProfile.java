/*
 * Pairs a match rule with the AbilityEntry list for NPCs that match it. The rule is a type,
 * defaulting to "entity_name_equals", plus a value, and getAbilities returns the live list.
 */
package com.fennevel.config;

import java.util.ArrayList;
import java.util.List;

public class NPCProfile {

    private String comment = "";
    private String matchType = "entity_name_equals";
    private String matchValue = "";
    private List<AbilityEntry> abilities = new ArrayList<>();

    public String getComment() {
        return comment;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public List<AbilityEntry> getAbilities() {
        return abilities;
    }
}
