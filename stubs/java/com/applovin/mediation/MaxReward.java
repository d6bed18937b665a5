// Stand-in for the AppLovin MAX reward (com.applovin.mediation.MaxReward).
package com.applovin.mediation;

public interface MaxReward {
}
