/*
 * Checks when the detail screen's ad strip gets a banner. openDetail writes one record, opens a
 * fresh detail screen for it and returns the strip. Each step changes the exit_menu strategy or
 * the VIP flag first. Both settings live on shared instances, so the @After method resets them.
 */
package com.lordavia.soundmeter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.mi.soundmeter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import z6.VipManager;

@RunWith(RobolectricTestRunner.class)
public class DetailBannerTest {

    private LinearLayout openDetail() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The record's file is named by this timestamp, and the NAME extra passed next must match
        // it.
        Records.write(context, 1700000000000L, new float[]{50});
        Intent intent = new Intent(context, HistoryDetailActivity.class).putExtra("NAME", "1700000000000");
        return Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get().findViewById(R.id.ll_ads);
    }

    @After
    public void resetStandIns() {
        AdManager.getInstance().setAdStrategy("exit_menu", null);
        VipManager.getInstance().setVip(false);
    }

    @Test
    public void bannerOnlyForANonVipWithAShowingStrategy() throws IOException {
        LinearLayout ads = openDetail();
        // With no strategy set, the strip is expected to stay hidden.
        assertEquals(View.GONE, ads.getVisibility());

        AdManager.getInstance().setAdStrategy("exit_menu", new AdStrategy("exit_menu", true));
        ads = openDetail();
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());

        VipManager.getInstance().setVip(true);
        // With VIP on, only the absence of a banner is checked, not the strip's visibility.
        assertEquals(0, openDetail().getChildCount());
    }
}
