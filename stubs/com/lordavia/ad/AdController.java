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

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
