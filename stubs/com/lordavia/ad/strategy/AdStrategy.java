package com.lordavia.ad.strategy;

/**
 * Stand-in for the ad mediation layer's per-placement strategy (the real ad SDK is not rebuilt):
 * whether the placement shows an ad.
 */
public class AdStrategy {
    private final String placement;
    private final boolean show;

    public AdStrategy(String placement, boolean show) {
        this.placement = placement;
        this.show = show;
    }

    public String getPlacement() {
        return placement;
    }

    public boolean isShow() {
        return show;
    }
}
