package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

/** Stand-in for the ad mediation layer's helpers: the source tag of a placement's config. */
public class AdUtils {
    public static String toAdSource(AdStrategy config) {
        return config == null ? "none" : config.getPlacement();
    }
}
