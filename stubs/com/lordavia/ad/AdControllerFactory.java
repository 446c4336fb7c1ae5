package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

/** Stand-in for the ad mediation layer's factory of ad views for a strategy. */
public class AdControllerFactory {
    public static AdController create(AdStrategy strategy) {
        return new AdController(strategy);
    }
}
