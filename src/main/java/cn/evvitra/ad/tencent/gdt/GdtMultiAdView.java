/*
 * Connects one ad slot of the SDK to the app's listener interfaces for banner, splash,
 * interstitial and native express ads. Each get* method fires the request tracking URLs from
 * dataBean and starts an SDK load. The SDK callbacks then fire response, impression and click
 * tracking and call the listener with prefix + slotId. A failed load is reported to the listener
 * only when the owning manager says it was the last request, and the manager is asked for the next
 * source either way. Splash close uses the shared resumed, splashPresented and splashDismissed
 * flags so it is delivered only in the foreground, and onDestroy releases the SDK objects the get*
 * methods created.
 */
package cn.evvitra.ad.tencent.gdt;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvitra.ad.tencent.base.AbstractAdAdapter;
import cn.evvitra.ad.tencent.base.AdTrackingUtil;
import cn.evvitra.ad.tencent.base.ExposureCallback;
import cn.evvitra.ad.moudle.natives.MonitorEvent;
import cn.evvitra.ad.moudle.natives.model.NativeFeedsData;
import cn.evvitra.ad.moudle.splash.SplashManager;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

import show.vion.cn.vlion_ad_inter.banner.BannerViewListener;
import show.vion.cn.vlion_ad_inter.javabean.MulAdData;
import show.vion.cn.vlion_ad_inter.splash.SplashViewListener;
import show.vion.cn.vlion_ad_inter.spot.SpotViewListener;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeAdStatusChangeListener;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeListener;

/**
 * GDT广告源
 */
public class GdtMultiAdView extends AbstractAdAdapter {

    private final String logTag = GdtMultiAdView.class.getName();
    /**
     * Gets every touch forwarded from the ad containers and is passed to AdTrackingUtil.track only
     * for click URLs, so click reporting can use the recorded touch; request, response and
     * impression tracking pass null instead.
     */
    private MonitorEvent monitor = new MonitorEvent();//自定义点击事件监听
    /**
     * The SDK ad objects are kept in fields so onDestroy can release whichever ones the get*
     * methods created.
     */
    private UnifiedBannerView bannerView;
    private UnifiedInterstitialAD spotAd;
    /**
     * Only read in onResume and onDestroy, each guarded by a null check.
     */
    private NativeUnifiedADData nativeAd;
    private NativeExpressADView expressAdView;

    /**
     * With null data, appId and slotId are not set here, and every tracking call later is skipped
     * because each one checks dataBean for null.
     */
    public GdtMultiAdView(Activity activity, MulAdData.DataBean data) {
        this.activity = activity;
        dataBean = data;
        if (data != null) {
            appId = data.getAppid();
            slotId = data.getSlotid();
        }
        // prefix is put in front of every slot ID that is reported to listeners.
        prefix = "";
    }

    @Override
    public void getBannerView(ViewGroup container, BannerViewListener listener) {
        // Returning false lets the touch continue to the ad view, so the monitor only observes and
        // never consumes the event.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(monitor!=null){
                    monitor.onTouch(event);
                }
                return false;
            }
        });

        bannerView = new UnifiedBannerView(activity, appId, slotId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // Only the manager's last attempt reports failure, so earlier failed sources stay
                // hidden from the listener while the fallback continues.
                if (bannerManager.isLastRequest()) {
                    if (listener != null) {
                        listener.onRequestFailed(prefix + slotId, adError.getErrorCode(),
                                prefix + adError.getErrorMsg());
                    }
                }
                // Called whether or not the failure was reported, which moves the manager on to
                // its next ad source.
                bannerManager.getBannerAdData();
            }

            @Override
            public void onADReceive() {
                if (dataBean != null) {
                    // Response tracking passes null rather than monitor, since no touch applies to
                    // a load.
                    AdTrackingUtil.track(null, dataBean.getResp_tracking());
                }
                if (listener != null) {
                    listener.onRequestSuccess(prefix + slotId, -1, -1); //onSuccess
                }
            }

            @Override
            public void onADExposure() {
                if (dataBean != null) {
                    AdTrackingUtil.track(null, dataBean.getImp_tracking());
                }
                if (listener != null) {
                    listener.onShowSuccess(prefix + slotId);
                }
            }

            @Override
            public void onADClosed() {
                if (listener != null) {
                    listener.onBannerClose(prefix + slotId);
                }
            }

            @Override
            public void onADClicked() {
                if (dataBean != null) {
                    // The click URL is tracked with monitor so it can use the touch recorded by
                    // the container listener.
                    AdTrackingUtil.track(monitor, dataBean.getClk_tracking());
                }
                if (listener != null) {
                    listener.onBannerClicked(prefix + slotId);
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        // Request tracking fires before loadAD, so it is sent even if the load later fails.
        if (dataBean != null) {
            AdTrackingUtil.track(null, dataBean.getReq_tracking());
        }
        bannerView.loadAD();
        // The banner view is added right after loadAD, before any ad has been received.
        container.addView(bannerView);
    }

    @Override
    public void getSplash(final ViewGroup container, final TextView skip, final Class<?> targetClass, boolean fetchDelay,
                          final SplashViewListener listener) {
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(monitor!=null){
                    monitor.onTouch(event);
                }
                return false;
            }
        });
        if (dataBean != null) {
            AdTrackingUtil.track(null, dataBean.getReq_tracking());
        }
        // The skip view is given to the SDK together with this listener, and fetchAndShowIn below
        // loads the ad and displays it in the container.
        SplashAD splashAD = new SplashAD(this.activity, skip, appId, slotId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                // The dismissal is recorded first; if the activity is paused, the close is not
                // sent here and onResume delivers it later.
                splashDismissed = true;
                if (resumed && listener != null) {
                    listener.onSplashClosed(prefix + slotId);//onDismissed
                    finishSplash();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (SplashManager.getInstance().isLastRequest()) {
                    // finishSplash runs before onRequestFailed, and only on the manager's last
                    // request.
                    finishSplash();
                    if (listener != null) {
                        listener.onRequestFailed(prefix + slotId, adError.getErrorCode(),
                                adError.getErrorMsg());
                    }
                }
                SplashManager.getInstance().getSplashAdData();
            }

            @Override
            public void onADPresent() {
                // Recorded so onResume can tell whether a dismissal followed a real display.
                splashPresented = true;
                if (skip != null) {
                    skip.setVisibility(View.VISIBLE);
                }
                if (dataBean != null) {
                    AdTrackingUtil.track(null, dataBean.getResp_tracking());
                }
                if (listener != null) {
                    // onRequestSuccess and onShowSuccess both fire here, one after the other,
                    // because the splash is shown as soon as it loads.
                    listener.onRequestSuccess(prefix + slotId, 0, 0);
                }
                if (listener != null) {
                    listener.onShowSuccess(prefix + slotId);
                }
            }

            @Override
            public void onADClicked() {
                if (dataBean != null) {
                    AdTrackingUtil.track(monitor, dataBean.getClk_tracking());
                }
                if (listener != null) {
                    listener.onSplashClicked(prefix + slotId);
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                if (skip != null) {
                    // The remaining time is rounded to whole seconds, so 2600 ms gives 3 and 2400
                    // ms gives 2.
                    String format = String.format("", Math.round(millisUntilFinished / 1000f));
                    skip.setText(format);
                }
            }

            @Override
            public void onADExposure() {
                if (dataBean != null) {
                    AdTrackingUtil.track(null, dataBean.getImp_tracking());
                }
            }
        }, 0);
        splashAD.fetchAndShowIn(container);
    }

    @Override
    public void getSpot(final ViewGroup container, final SpotViewListener listener) {
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(monitor!=null){
                    monitor.onTouch(event);
                }
                return false;
            }
        });
        // Stored in the base-class field; the exposure handler in getNative also uses adContainer
        // and does not set it itself.
        adContainer = container;
        spotAd = new UnifiedInterstitialAD(activity, appId, slotId,
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        // The interstitial is shown as soon as it arrives, before response
                        // tracking and onRequestSuccess run.
                        if (spotAd != null) {
                            spotAd.show();
                        }
                        if (dataBean != null) {
                            AdTrackingUtil.track(null, dataBean.getResp_tracking());
                        }
                        if (listener != null) {
                            listener.onRequestSuccess(prefix + slotId, -1, -1, -1);
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // Same last-request gating and fallback as the banner path.
                        if (spotManager.isLastRequest()) {
                            if (listener != null) {
                                listener.onRequestFailed(prefix + slotId, adError.getErrorCode(),
                                        adError.getErrorMsg());
                            }
                        }
                        spotManager.getSpotAdData();
                    }

                    @Override
                    public void onADOpened() {
                        if (listener != null) {
                            listener.onShowSuccess(prefix + slotId);
                        }
                    }

                    @Override
                    public void onADExposure() {
                        if (dataBean != null) {
                            AdTrackingUtil.track(null, dataBean.getImp_tracking());
                        }
                    }

                    @Override
                    public void onADClicked() {
                        if (dataBean != null) {
                            AdTrackingUtil.track(monitor, dataBean.getClk_tracking());
                        }
                        if (listener != null) {
                            listener.onSpotClicked(prefix + slotId);
                        }
                    }

                    @Override
                    public void onADClosed() {
                        if (listener != null) {
                            listener.onSpotClosed(prefix + slotId);
                        }
                    }

                    @Override
                    public void onADLeftApplication() {

                    }
                });
        if (dataBean != null) {
            AdTrackingUtil.track(null, dataBean.getReq_tracking());
        }
        spotAd.loadAD();
    }

    @Override
    public void getNative(final NativeListener listener, NativeAdStatusChangeListener statusListener) {
        int w = -1;
        int h = -2;
        ADSize adSize = new ADSize(w, h);
        // Unlike the other formats, this path does not display anything when the load completes;
        // display is deferred to the exposure callback set on the NativeFeedsData.
        NativeExpressAD adFlow = new NativeExpressAD(activity, adSize, appId, slotId,
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> adList) {
                        // Only the first view is used. A null or empty list is handled like a
                        // failed load and reported with code 16.
                        if (adList != null && adList.size() > 0) {
                            expressAdView = adList.get(0);
                            NativeFeedsData nativeFeedsData = new NativeFeedsData();
                            nativeFeedsData.setNativeExposuredCallback(new ExposureCallback() {
                                @Override
                                public void onExposed(View exposedView) {
                                    // When AdTrackingUtil.handleExposure returns false, this
                                    // callback does the display itself: it wires touch monitoring
                                    // on adContainer and on the exposed view, then puts the first
                                    // loaded view into the container.
                                    if (!AdTrackingUtil.handleExposure(dataBean, adContainer, exposedView, prefix,
                                            listener)) {
                                        adContainer.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                if(monitor!=null){
                                                    monitor.onTouch(event);
                                                }
                                                return false;
                                            }
                                        });
                                        if (null != exposedView) {
                                            exposedView.setOnTouchListener(
                                                    new View.OnTouchListener() {
                                                        @Override
                                                        public boolean onTouch(View v,
                                                                               MotionEvent event) {
                                                            if(monitor!=null){
                                                                monitor.onTouch(event);
                                                            }
                                                            return false;
                                                        }
                                                    });
                                        }
                                        // Clearing the container first means it holds only this ad
                                        // view, even if it had content before.
                                        adContainer.removeAllViews();
                                        NativeExpressADView view = adList.get(0);
                                        if (view != null) {
                                            adContainer.addView(view);
                                            // The view is rendered only after it is attached to
                                            // the container.
                                            view.render();
                                        }
                                    }
                                }
                            });
                            if (dataBean != null) {
                                AdTrackingUtil.track(null, dataBean.getResp_tracking());
                            }
                            if (listener != null) {
                                // The caller gets the data before anything is shown; calling its
                                // exposure callback is what puts the ad on screen.
                                listener.onRequestSuccess(prefix + slotId, nativeFeedsData);//onSuccess
                            }
                        } else {
                            if (nativeManager.isLastRequest()) {
                                if (listener != null) {
                                    listener.onRequestFailed(prefix + slotId, 16,
                                            "请求未获取到数据");
                                }
                            }
                            // An empty result falls back to the next source just like onNoAD.
                            nativeManager.getNativeAdData();
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                        if (listener != null) {
                            // Render failure reports the slot ID with "ERROR:" inserted after the
                            // prefix, code 102 and an empty message.
                            listener.onShowFailed(prefix + "ERROR:" + slotId, 102, "");
                        }
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                        if (listener != null) {
                            listener.onShowSuccess(prefix + slotId);
                        }
                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                        // exposureReported limits the impression URL to one hit per adapter, but
                        // listener.onExposure still fires on every exposure. The flag is set only
                        // when dataBean exists, so with null data it stays false.
                        if (!exposureReported) {
                            if (dataBean != null) {
                                AdTrackingUtil.track(null, dataBean.getImp_tracking());
                                exposureReported = true;
                            }
                        }
                        if (listener != null) {
                            listener.onExposure(prefix + slotId);
                        }
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        if (dataBean != null) {
                            AdTrackingUtil.track(monitor, dataBean.getClk_tracking());
                        }
                        if (listener != null) {
                            listener.onClick(prefix + slotId);
                        }
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        if (nativeManager.isLastRequest()) {
                            if (listener != null) {
                                listener.onRequestFailed(prefix + slotId, adError.getErrorCode(),
                                        adError.getErrorMsg());
                            }
                        }
                        nativeManager.getNativeAdData();
                    }
                });
        if (dataBean != null) {
            AdTrackingUtil.track(null, dataBean.getReq_tracking());
        }
        adFlow.loadAD(1);//最大返回广告数量
    }

    @Override
    public void onResume() {
        // Resumes the native ad object before the splash check below.
        if (nativeAd != null) {
            nativeAd.resume();
        }
        //广告源每次进入前台时调用
        if (!resumed) {
            // The block runs only when resuming from a paused state, so repeated onResume calls do
            // not close the splash twice.
            resumed = true;
            // Both flags set means the splash was shown and then dismissed while paused; the close
            // deferred in onADDismissed is delivered here through the base-class splashListener.
            if (splashPresented && splashDismissed) {
                if (splashListener != null) {
                    splashListener.onSplashClosed(prefix + slotId);//onDismissed
                }
                finishSplash();
            }
        }
    }

    @Override
    public void onPause() {
        // Clearing resumed makes onADDismissed defer the splash close until the next onResume.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // The base cleanup runs first. Each SDK object is then destroyed and, except nativeAd, set
        // to null so a second onDestroy skips it.
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

        if (spotAd != null) {
            spotAd.destroy();
            spotAd = null;
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }

        if (expressAdView != null) {
            expressAdView.destroy();
            expressAdView = null;
        }
    }

}
