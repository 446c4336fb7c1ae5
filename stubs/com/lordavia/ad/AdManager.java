package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.strategy.AdStrategy;

import java.util.HashMap;
import java.util.Map;

import g5.InterstitialAd;

/**
 * Stand-in for the ad mediation layer (no ad network is rebuilt). By default no placement has a
 * strategy, so no ad loads; a caller (a test) sets a placement's strategy with
 * {@link #setAdStrategy}. A loaded interstitial is handed to the listener and shown; it reports
 * its events when {@link InterstitialAd#close()} or {@link InterstitialAd#fail(String)} is called.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private final Map<String, AdStrategy> strategies = new HashMap<>();

    public static AdManager getInstance() {
        return instance;
    }

    public void setAdStrategy(String placement, AdStrategy strategy) {
        strategies.put(placement, strategy);
    }

    public AdStrategy getAdStrategy(String placement) {
        return strategies.get(placement);
    }

    public AdStrategy getAdConfig(String placement) {
        return strategies.get(placement);
    }

    public void loadInterstitial(Activity activity, String placement, AdLoader.LoadListener listener) {
        AdStrategy strategy = strategies.get(placement);
        if (strategy == null || !strategy.isShow()) {
            listener.onAdInvalid();
            return;
        }
        InterstitialAd ad = new InterstitialAd(placement);
        listener.onAdLoaded(ad);
        ad.show();
    }

    public void showAd(Activity activity, String placement, AdLoader.LoadListener listener) {
        AdStrategy strategy = strategies.get(placement);
        if (strategy != null && strategy.isShow()) {
            InterstitialAd ad = new InterstitialAd(placement);
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            ad.show();
        } else if (listener != null) {
            listener.onAdInvalid();
        }
    }
}
