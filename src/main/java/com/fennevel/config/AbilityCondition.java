/*
 * Holds per-ability limits on health percentage, player distance and nearby player count, exposed
 * through read-only getters. The defaults span health 0 to 100, distance 0 to 64, and 1 to 100
 * nearby players.
 */
package com.fennevel.config;

public class AbilityCondition {

    private float healthBelowPercent = 100.0f;
    private float healthAbovePercent = 0.0f;

    private float maxPlayerDistance = 64.0f;
    private float minPlayerDistance = 0.0f;

    private int minNearbyPlayers = 1;
    private int maxNearbyPlayers = 100;

    public float getHealthBelowPercent() {
        return healthBelowPercent;
    }

    public float getHealthAbovePercent() {
        return healthAbovePercent;
    }

    public float getMaxPlayerDistance() {
        return maxPlayerDistance;
    }

    public float getMinPlayerDistance() {
        return minPlayerDistance;
    }

    public int getMinNearbyPlayers() {
        return minNearbyPlayers;
    }

    public int getMaxNearbyPlayers() {
        return maxNearbyPlayers;
    }
}
