package com.lordavia.ad;

import g5.Ad;

/** Stand-in for the ad mediation layer's loader: only its load listener is used. */
public class AdLoader {
    public interface LoadListener {
        void onAdLoaded(Ad ad);

        void onAdInvalid();
    }
}
