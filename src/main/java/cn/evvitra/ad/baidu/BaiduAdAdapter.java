/*
 * Connects the Baidu mobile ads SDK to the app's banner, splash, native-feed and interstitial
 * interfaces, turning SDK callbacks into calls on the caller's listeners plus tracking reports
 * built from dataBean's URL lists. Each get method follows the same order: attach a touch listener
 * that feeds monitorEvent, create the SDK object with its callback, set the app id, report request
 * tracking, then start the request or add the view. On failure a listener hears about it only when
 * the type's manager reports the last request, and the manager is then asked for ad data again.
 * Splash closing is shared between the SDK callback and onResume/onPause through splashPresent,
 * splashDismissed and isResumed, and onDestroy releases whatever SDK objects were created.
 */
package cn.evvitra.ad.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvitra.ad.adapter.base.AbstractAdAdapter;
import cn.evvitra.ad.adapter.base.AdTrackingUtil;
import cn.evvitra.ad.adapter.base.ExposureCallback;
import cn.evvitra.ad.moudle.natives.MonitorEvent;
import cn.evvitra.ad.moudle.natives.model.NativeFeeds;
import cn.evvitra.ad.moudle.natives.model.NativeFeedsData;
import cn.evvitra.ad.moudle.splash.SplashManager;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import show.vion.cn.vlion_ad_inter.banner.BannerViewListener;
import show.vion.cn.vlion_ad_inter.javabean.MulAdData;
import show.vion.cn.vlion_ad_inter.splash.SplashViewListener;
import show.vion.cn.vlion_ad_inter.spot.SpotViewListener;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeAdStatusChangeListener;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeListener;

/**
 * One adapter instance serves any of the four ad types, and the fields below keep the SDK objects
 * alive between the request and onDestroy.
 */
public class BaiduAdAdapter extends AbstractAdAdapter {

    private final String tag = BaiduAdAdapter.class.getName();
    /**
     * Kept so onDestroy can destroy the native request object after the load callback has run.
     */
    private BaiduNative nativeAd;
    /**
     * First response of the latest native load; the exposure and click handlers read this field,
     * not a local, so they see whatever it holds when they run.
     */
    private NativeResponse nativeResponse;
    // splash
    private SplashAd splashAd;
    /**
     * Stored so onDestroy can release the banner after it has been added to the caller's
     * container.
     */
    private AdView bannerView;
    /**
     * Read inside its own onAdReady callback and released in onDestroy.
     */
    private InterstitialAd spotAd;
    private NativeListener nativeListener;
    /**
     * One instance is shared by every touch listener this adapter installs, and the same object is
     * handed to every click-tracking report, so the last touch on any watched view accompanies the
     * next click report.
     */
    private MonitorEvent monitorEvent = new MonitorEvent();

    /**
     * The SDK global settings run before any field is set, so they are in place before the first
     * request. With a null dataBean, appId and slotId are left untouched. The "B_" prefix tags
     * every id sent to listeners, e.g. slot "123" is reported as "B_123".
     */
    public BaiduAdAdapter(Activity activity, MulAdData.DataBean dataBean) {
        this.activity = activity;
        // SDK 全局设置，需在请求广告前调用
        AppActivity.a(AppActivity.a_2.e);
        com.baidu.mobads.a_2.a(true);
        this.dataBean = dataBean;
        if (dataBean != null) {
            appId = dataBean.getAppid();
            slotId = dataBean.getSlotid();
        }
        prefix = "B_";
    }

    /**
     * Sets up monitoring, builds the SDK banner view with its callback, reports request tracking
     * and only then adds the view to the container, so the callback is registered before the view
     * is attached.
     */
    @Override
    public void getBannerView(ViewGroup bannerContainer, BannerViewListener listener) {
        // 监听点击xy
        bannerContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the event unconsumed, so recording the touch does not
                // stop normal touch handling.
                if (monitorEvent != null) {
                    monitorEvent.onTouch(motionEvent);
                }
                return false;
            }
        });
        bannerView = new AdView(activity, slotId);
        // 设置APPSID
        AdView.setAppSid(activity, appId);
        // Only show, fail, click and close matter here; ready and switch are left empty.
        bannerView.setListener(new AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
            }

            @Override
            public void onAdShow(JSONObject jsonObject) {
                // Success is reported only when the ad is shown, not when it is ready, so the
                // width and height are the view's laid-out size at that moment.
                if (listener != null)
                    listener.onRequestSuccess(prefix + slotId, bannerView.getWidth(), bannerView.getHeight());
                // tracking
                if (dataBean != null) {
                    // Impression and response tracking are sent together on show, since this
                    // banner path has no earlier success callback to carry the response report.
                    AdTrackingUtil.reportTracking(null, dataBean.getImp_tracking());
                    AdTrackingUtil.reportTracking(null, dataBean.getResp_tracking());
                }
                if (listener != null)
                    listener.onShowSuccess(prefix + slotId);
            }

            @Override
            public void onAdFailed(String reason) {
                // Only the final candidate in bannerManager's sequence passes the failure to the
                // listener; the manager is asked for banner data again either way.
                if (bannerManager.isLastRequest() && listener != null)
                    listener.onRequestFailed(prefix + slotId, -1, reason);
                // 请求广告
                bannerManager.getBannerAdData();
            }

            @Override
            public void onAdClick(JSONObject jsonObject) {
                // Passing monitorEvent lets the click report carry the touch captured on the
                // container just before the click.
                if (dataBean != null)
                    AdTrackingUtil.reportTracking(monitorEvent, dataBean.getClk_tracking());
                if (listener != null)
                    listener.onBannerClicked(prefix + slotId);
            }

            @Override
            public void onAdSwitch() {
            }

            @Override
            public void onAdClose(JSONObject jsonObject) {
                if (listener != null)
                    listener.onBannerClose(prefix + slotId);
            }
        });
        // tracking
        if (dataBean != null) {
            // Request tracking is sent once per getBannerView call, before the view is attached.
            AdTrackingUtil.reportTracking(null, dataBean.getReq_tracking());
        }
        // add View
        bannerContainer.addView(bannerView);
    }

    @Override
    public void getSplash(ViewGroup container, TextView skipView, Class<?> targetClass, boolean useDefaultLogo, SplashViewListener listener) {
        // 监听点击xy
        container.setOnTouchListener(new View.OnTouchListener() {

            // Same touch capture as the banner, so splash click reports also carry the last touch
            // position.
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (monitorEvent != null) {
                    monitorEvent.onTouch(motionEvent);
                }
                return false;
            }
        });

        // 对开屏进行设置
        SplashAdListener splashCallback = new SplashAdListener() {
            // The dismissed flag is always set, but the close only happens while resumed. If the
            // app is paused, onResume later sees splashPresent and splashDismissed and finishes
            // the splash there.
            @Override
            public void onAdDismissed() {
                //监听开屏结束，调用结束函数，关闭开屏
                splashDismissed = true;
                if (isResumed) {
                    if (listener != null)
                        listener.onSplashClosed(prefix + slotId);
                    finishSplash();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                //监听开屏失败，调用结束函数，关闭开屏
                if (SplashManager.getInstance().isLastRequest()) {
                    finishSplash();
                    if (listener != null)
                        listener.onRequestFailed(prefix + slotId, -1, reason);
                }
                // 请求广告
                SplashManager.getInstance().getSplashAdData();
            }

            @Override
            public void onAdPresent() {
                // 监听开屏成功
                splashPresent = true;
                if (skipView != null)
                    skipView.setVisibility(View.GONE);
                // tracking
                if (dataBean != null) {
                    // Impression and response tracking both fire on present, since splash has no
                    // separate load callback in this code.
                    AdTrackingUtil.reportTracking(null, dataBean.getImp_tracking());
                    AdTrackingUtil.reportTracking(null, dataBean.getResp_tracking());
                }
                // Splash size is not known here, so -1 is passed for both width and height.
                if (listener != null)
                    listener.onRequestSuccess(prefix + slotId, -1, -1);
                if (listener != null)
                    listener.onShowSuccess(prefix + slotId);
            }

            @Override
            public void onAdClick() {
                // 监听开屏点击
                if (dataBean != null) {
                    AdTrackingUtil.reportTracking(monitorEvent, dataBean.getClk_tracking());
                }
                if (listener != null)
                    listener.onSplashClicked(prefix + slotId);
            }
        };
        // tracking
        if (dataBean != null) {
            // Request tracking goes out before the SplashAd is constructed, because constructing
            // it with the callback and container is what starts the request.
            AdTrackingUtil.reportTracking(null, dataBean.getReq_tracking());
        }
        // 设置APPSID
        SplashAd.setAppSid(activity, appId);
        // 创建开屏广告
        splashAd = new SplashAd(activity, container, splashCallback, slotId, true);
    }

    /**
     * Builds the native request with its load callback, prepares request parameters, sets the app
     * id, reports request tracking and calls makeRequest last, so the callback and app id are in
     * place before the SDK can answer.
     */
    @Override
    public void getNative(NativeListener listener, NativeAdStatusChangeListener statusListener) {
        // A new nativead
        nativeAd = new BaiduNative(activity, slotId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // The SDK error enum is passed on as its ordinal for the code and its name for the
                // message.
                if (nativeManager.isLastRequest() && listener != null)
                    listener.onRequestFailed(prefix + slotId, errorCode.ordinal(), errorCode.name());
                // 请求广告
                nativeManager.getNativeAdData();
            }

            @Override
            public void onNativeLoad(List<NativeResponse> responses) {
                // Only the first response is used. A null or empty list, a null first item or an
                // item the SDK says is unavailable all end the same way: code 102 to the listener
                // if this was the last request, then nativeManager is asked again.
                if (responses != null && responses.size() > 0) {
                    nativeResponse = responses.get(0);
                    if (nativeResponse != null && nativeResponse.isAdAvailable(activity.getApplicationContext())) {
                        // 数据
                        NativeFeedsData nativeFeedsData = new NativeFeedsData();
                        NativeFeeds nativeFeeds = new NativeFeeds();
                        // 样式
                        List<NativeFeeds.IconBean> iconBeans = new ArrayList<>();
                        List<NativeFeeds.ImgBean> imgBeans = new ArrayList<>();
                        NativeFeeds.IconBean iconBean = new NativeFeeds.IconBean();
                        iconBean.setUrl(nativeResponse.getIconUrl());
                        iconBeans.add(iconBean);
                        NativeFeeds.ImgBean imageBean = null;
                        nativeFeeds.setIcon(iconBeans);
                        // The image list is set only when an image URL exists, so feeds without
                        // one have no img list at all.
                        if (nativeResponse.getImageUrl() != null) {
                            imageBean = new NativeFeeds.ImgBean();
                            imageBean.setUrl(nativeResponse.getImageUrl());
                            // Width and height are copied only when both are positive; a 0x480
                            // picture keeps its URL but gets no size strings.
                            if (nativeResponse.getMainPicWidth() > 0 && nativeResponse.getMainPicHeight() > 0) {
                                imageBean.setW(String.valueOf(nativeResponse.getMainPicWidth()));
                                imageBean.setH(String.valueOf(nativeResponse.getMainPicHeight()));
                            }
                            imgBeans.add(imageBean);
                            nativeFeeds.setImg(imgBeans);
                        }
                        nativeFeeds.setTitle(nativeResponse.getTitle());
                        nativeFeeds.setDesc(nativeResponse.getDesc());
                        // The button label depends on whether the ad installs an app: "免费下载" for
                        // downloads, "查看详情" otherwise.
                        nativeFeeds.setButton(nativeResponse.isDownloadApp() ? "免费下载" : "查看详情");
                        nativeFeeds.setAdPlatformLogoUrl(nativeResponse.getBaiduLogoUrl());
                        nativeFeeds.setAdLogoUrl(nativeResponse.getAdLogoUrl());
                        // Rating is set to an empty string.
                        nativeFeeds.setRating("");
                        nativeFeedsData.setNativead(nativeFeeds);
                        // 曝光回调
                        nativeFeedsData.setNativeExposuredCallback(new ExposureCallback() {
                            @Override
                            public void onExposure(View nativeView) {
                                if (AdTrackingUtil.handleExposure(dataBean, exposureView, nativeView, prefix, listener))
                                    return;
                                // 监听点击
                                exposureView.setOnTouchListener(new View.OnTouchListener() {

                                    @Override
                                    @SuppressLint("ClickableViewAccessibility")
                                    public boolean onTouch(View view, MotionEvent motionEvent) {
                                        if (monitorEvent != null) {
                                            monitorEvent.onTouch(motionEvent);
                                        }
                                        return false;
                                    }
                                });
                                // Each click goes to the SDK's handleClick for the clicked view,
                                // then the listener, then click tracking with the shared
                                // monitorEvent.
                                exposureView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 处理被点击后的动作
                                        nativeResponse.handleClick(exposureView);
                                        // 点击回调
                                        if (listener != null)
                                            listener.onClick(prefix + slotId);
                                        // 检测点击
                                        if (dataBean != null)
                                            AdTrackingUtil.reportTracking(monitorEvent, dataBean.getClk_tracking());
                                    }
                                });
                                // 监听点击xy
                                if (nativeView != null) {
                                    // nativeView gets the same touch capture and click handling as
                                    // exposureView, so clicks on either are reported.
                                    nativeView.setOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        @SuppressLint("ClickableViewAccessibility")
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            if (monitorEvent != null) {
                                                monitorEvent.onTouch(motionEvent);
                                            }
                                            return false;
                                        }
                                    });
                                    nativeView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            nativeResponse.handleClick(nativeView);
                                            // 点击回调
                                            if (listener != null)
                                                listener.onClick(prefix + slotId);
                                            // 检测点击
                                            if (dataBean != null)
                                                AdTrackingUtil.reportTracking(monitorEvent, dataBean.getClk_tracking());
                                        }
                                    });
                                }
                                // The null check covers a response cleared after loading, such as
                                // by onDestroy; in that case only an exposure with the "_信息流曝光失败"
                                // suffix is reported.
                                if (nativeResponse != null) {
                                    // The SDK impression is recorded on every exposure call, while
                                    // the impressionReported flag limits the third-party
                                    // impression tracking to one report.
                                    nativeResponse.recordImpression(exposureView);
                                    // 检测曝光
                                    if (!impressionReported && dataBean != null) {
                                        AdTrackingUtil.reportTracking(null, dataBean.getImp_tracking());
                                        impressionReported = true;
                                    }
                                    // 曝光回调
                                    if (listener != null)
                                        listener.onShowSuccess(prefix + slotId);
                                    // onShowSuccess and onExposure both fire on each successful
                                    // exposure call, unlike the tracking URL.
                                    if (listener != null)
                                        listener.onExposure(prefix + slotId);
                                } else {
                                    // 曝光回调
                                    if (listener != null)
                                        listener.onExposure(prefix + slotId + "_信息流曝光失败");
                                }
                            }
                        });
                        // 请求成功
                        if (listener != null)
                            listener.onRequestSuccess(prefix + slotId, nativeFeedsData);
                        // 检测请求
                        if (dataBean != null)
                            AdTrackingUtil.reportTracking(null, dataBean.getResp_tracking());
                    } else {
                        // An unavailable first response is handled like an empty list: code 102 on
                        // the last request, then a new request through nativeManager.
                        if (nativeManager.isLastRequest() && listener != null)
                            listener.onRequestFailed(prefix + slotId, 102, "暂无广告");
                        // 请求广告
                        nativeManager.getNativeAdData();
                    }
                } else {
                    if (nativeManager.isLastRequest() && listener != null)
                        listener.onRequestFailed(prefix + slotId, 102, "暂无广告");
                    // 请求广告
                    nativeManager.getNativeAdData();
                }
            }
        });
        // The parameters object is built before the app id and request tracking and is used only
        // by the makeRequest call below.
        RequestParameters localRequestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(3).build();
        // 设置APPSID
        BaiduNative.setAppSid(activity, appId);
        // tracking
        if (dataBean != null) {
            AdTrackingUtil.reportTracking(null, dataBean.getReq_tracking());
        }
        // 请求广告
        nativeAd.makeRequest(localRequestParameters);
    }

    /**
     * Creates the interstitial, registers its callback, sets the app id and reports request
     * tracking before the final request call, in that order.
     */
    @Override
    public void getSpot(ViewGroup container, SpotViewListener listener) {
        // 监听点击xy
        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (monitorEvent != null) {
                    monitorEvent.onTouch(motionEvent);
                }
                return false;
            }
        });
        // 创建插屏广告
        spotAd = new InterstitialAd(activity, slotId);
        spotAd.setListener(new InterstitialAdListener() {
            // On ready the ad is shown immediately, followed by response tracking and a success
            // call with -1 for the unknown size values. In the other branch, onShowFailed is used
            // rather than onRequestFailed, with code 102 on the last request, then spotManager is
            // asked again.
            @Override
            public void onAdReady() {
                // 监听广告请求成功
                if (spotAd.a()) {
                    // 显示广告
                    spotAd.showAd(activity);
                    // 检测请求
                    if (dataBean != null)
                        AdTrackingUtil.reportTracking(null, dataBean.getResp_tracking());
                    // 请求成功
                    if (listener != null)
                        listener.onRequestSuccess(prefix + slotId, -1, -1, -1);
                } else {
                    if (spotManager.isLastRequest() && listener != null)
                        listener.onShowFailed(prefix + slotId, 102, "暂无广告");
                    // 请求广告
                    spotManager.getSpotAdData();
                }
            }

            // Impression tracking and onShowSuccess fire on every present callback; unlike the
            // native path, there is no once-only flag here.
            @Override
            public void onAdPresent() {
                // 监听广告展现成功
                // 检测曝光
                if (dataBean != null)
                    AdTrackingUtil.reportTracking(null, dataBean.getImp_tracking());
                // 曝光回调
                if (listener != null)
                    listener.onShowSuccess(prefix + slotId);
            }

            // Click tracking uses the touch that the container listener last recorded in
            // monitorEvent.
            @Override
            public void onAdClick(InterstitialAd interstitialAd) {
                // 监听广告被点击
                // 检测点击
                if (dataBean != null)
                    AdTrackingUtil.reportTracking(monitorEvent, dataBean.getClk_tracking());
                // 点击回调
                if (listener != null)
                    listener.onSpotClicked(prefix + slotId);
            }

            @Override
            public void onAdDismissed() {
                // 监听广告被关闭
                if (listener != null)
                    listener.onSpotClosed(prefix + slotId);
            }

            // Same fallback as the other types: notify only on the last request, always ask
            // spotManager for data again.
            @Override
            public void onAdFailed(String reason) {
                // 监听广告请求失败
                if (spotManager.isLastRequest() && listener != null)
                    listener.onRequestFailed(prefix + slotId, -1, reason);
                // 请求广告
                spotManager.getSpotAdData();
            }
        });
        // 设置APPSID
        InterstitialAd.setAppSid(activity, appId);
        // tracking
        if (dataBean != null) {
            AdTrackingUtil.reportTracking(null, dataBean.getReq_tracking());
        }
        // 请求广告
        spotAd.b();
    }

    /**
     * Runs the resume handling once per pause/resume cycle. Example: the splash is presented, the
     * user leaves the app and the SDK dismisses it; onAdDismissed sees isResumed false and only
     * sets the flag, then this method finds both flags true and closes the splash through
     * splashListener.
     */
    @Override
    public void onResume() {
        if (!isResumed) {
            isResumed = true;
            if (splashPresent && splashDismissed) {
                if (splashListener != null) {
                    splashListener.onSplashClosed(prefix + slotId);
                }
                finishSplash();
            }
        }
    }

    @Override
    public void onPause() {
        // Clearing the flag makes any splash dismissal that arrives while paused wait for
        // onResume.
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        // The base class cleanup runs first, then each SDK object that was actually created for
        // this instance is released.
        super.onDestroy();
        // 回收banner的广告资源
        if (bannerView != null)
            bannerView.a();
        // 回收插屏的广告资源
        if (spotAd != null)
            spotAd.c();
        // 回收splash的广告资源
        if (splashAd != null)
            splashAd.a();
        // Dropping the stored response and dataBean after release means later callbacks on this
        // instance find null: the native exposure path reports failure, and the dataBean checks
        // skip tracking.
        if (nativeResponse != null)
            nativeResponse = null;
        // 回收信息流的广告资源
        if (nativeAd != null)
            nativeAd.destroy();
        // 清除data
        if (dataBean != null)
            dataBean = null;
    }
}
