/*
 * Base activity that shows an interstitial ad, or the splash screen again, when the app returns to
 * the foreground. onReturnToForeground stops early for VIP users; otherwise SplashSettings decides
 * between relaunching SplashActivity and loading an ad. Users with CMCC support and a non-empty
 * mobile number get the "interstitial_cmcc" slot through cmccInterstitialListener. When that ad is
 * invalid or errors, it falls back to the regular "interstitial" slot with interstitialListener.
 * Closing either ad lets LoginOrNoAdDialog show itself if it is due.
 */
package com.lordavia.soundmeter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.LayoutRes;

import com.lordavia.ad.AdLoader;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdUtils;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.soundmeter.vip.LoginOrNoAdDialog;

import g5.Ad;
import g5.InterstitialAd;

import u5.AppConfig;
import u5.Logger;

import w6.AppPrefs;

import z6.VipManager;

import h6.SplashSettings;

public class BaseActivity extends AdBaseActivity {
    private final int baseRequestCode=1000;
    private SharedPreferences preferences;
    private boolean adShown = false;
    /**
     * Evaluates to 1002, which is baseRequestCode 1000 plus 2.
     */
    int requestCode =baseRequestCode+2;
    public boolean skipAd = false;
    private boolean adLoaded = true;
    protected SharedPreferences getSharedPrefs() {
        return preferences;
    }

    /**
     * Relaunches SplashActivity with a resume action, so this launch carries its own action rather
     * than a plain start.
     */
    public void showSplashAgain() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adLoaded = true;
        // Preferences are loaded here, so getSharedPrefs returns null if called before onCreate.
        preferences = getSharedPreferences(AppPrefs.PREFS_NAME, MODE_PRIVATE);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(layoutResId);
    }

    /**
     * Used only for the CMCC slot; both its invalid and its error path retry with the regular
     * interstitial slot, so a CMCC failure still leads to one more load attempt.
     */
    public AdLoader.LoadListener cmccInterstitialListener = new AdLoader.LoadListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            Logger.log("cmcc  插屏广告 onAdActive");
            ((InterstitialAd) ad).setAdSource(AdUtils.toAdSource(AdManager.getInstance().getAdConfig("interstitial")));
            ad.setAdListener(new InterstitialAd.Listener() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdClosed() {
                    Logger.log("cmcc  插屏广告 onBaseAdClosed");
                    new LoginOrNoAdDialog(BaseActivity.this, null).showIfDue(getSupportFragmentManager());
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdError(String errorMsg) {
                    Logger.log("cmcc  插屏广告 onAdError" + errorMsg + " 加载常规插屏广告");
                    AdManager.getInstance().loadInterstitial(BaseActivity.this, "interstitial", interstitialListener);
                }
            });
        }

        @Override
        public void onAdInvalid() {
            Logger.log("cmcc  插屏广告 onInValid 加载常规插屏广告");
            AdManager.getInstance().loadInterstitial(BaseActivity.this, "interstitial", interstitialListener);
        }
    };
    @Override
    protected void onReturnToForeground() {
        super.onReturnToForeground();
        // Ads are switched off in AppConfig before the VIP check, so this runs on every return,
        // VIP or not.
        AppConfig.getInstance().setAdEnabled(false);
        if (VipManager.getInstance().isVip())
            return;
        if (SplashSettings.getInstance().shouldShowSplashAgain())
            showSplashAgain();
        else {
            // Both conditions must hold, CMCC support and a non-empty mobile number in the user
            // info; otherwise the regular slot is loaded.
            if(VipManager.getInstance().isCmccSupported()&&!TextUtils.isEmpty(VipManager.getInstance().getUserInfo().getMobile()))
                AdManager.getInstance().loadInterstitial(this, "interstitial_cmcc", cmccInterstitialListener);
            else
                AdManager.getInstance().loadInterstitial(this, "interstitial", interstitialListener);

        }
    }
    /**
     * Last listener in the chain: an invalid or failing regular ad triggers nothing further.
     */
    public AdLoader.LoadListener interstitialListener = new AdLoader.LoadListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            ((InterstitialAd) ad).setAdSource(AdUtils.toAdSource(AdManager.getInstance().getAdConfig("interstitial")));
            ad.setAdListener(new InterstitialAd.Listener() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdClosed() {
                    new LoginOrNoAdDialog(BaseActivity.this, null).showIfDue(getSupportFragmentManager());
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdError(String errorMsg) {
                }
            });
        }

        @Override
        public void onAdInvalid() {
        }
    };



}
