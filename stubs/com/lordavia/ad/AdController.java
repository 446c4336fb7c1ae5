package com.lordavia.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.ad.strategy.AdStrategy;

/**
 * Stand-in for the ad mediation layer's ad view: shows a plain "广告" view for the placement in
 * the container it is given, with the view's life cycle.
 */
public class AdController {
    private final AdStrategy strategy;
    private View adView;
    private boolean paused;

    AdController(AdStrategy strategy) {
        this.strategy = strategy;
    }

    public void show(ViewGroup container) {
        TextView view = new TextView(container.getContext());
        view.setText("广告");
        view.setTag(strategy.getPlacement());
        container.removeAllViews();
        container.addView(view);
        adView = view;
    }

    public View getAdView() {
        return adView;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
