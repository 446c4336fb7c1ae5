/*
 * Runs a waterfall of native ad sources for one ad slot. requestFeeds fetches an ordered list of
 * source entries, and getNativeAdData walks that list with SdkSum as a cursor. Each entry goes
 * either to an adapter object or to the slot's own ad server through getAdData. On the own-ad
 * path, failures call getNativeAdData again to try the next entry, and isLastRequest decides when
 * a failure finally reaches the listener. Own ads wire touch and click listeners when exposed,
 * fire impression tracking, and route clicks through onClick, adClick and notDeeplink to a deep
 * link, a web view, a parsed intent or an APK download. Setters return this for chaining after
 * initNative, and container, size and status listener must be set before the request so they reach
 * the adapters.
 */
package cn.evvitra.ad.moudle.natives;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.evvitra.ad.adapter.common.AbstractAdAdapter;
import cn.evvitra.ad.adapter.common.AdTrackingUtil;
import cn.evvitra.ad.adapter.sdk109.ThirdPartyNativeViewB;
import cn.evvitra.ad.tencent.gdt.GdtMultiAdView;
import cn.evvitra.ad.baidu.BaiduAdAdapter;
import cn.evvitra.ad.adapter.sdk88.ThirdPartyNativeView;
import cn.evvitra.ad.core.ADManager;
import cn.evvitra.ad.data.network.model.BaseData;
import cn.evvitra.ad.data.network.model.LdpBean;
import cn.evvitra.ad.data.network.util.DataCallback;
import cn.evvitra.ad.data.network.util.HttpUtil;
import cn.evvitra.ad.moudle.natives.model.NativeAppWall;
import cn.evvitra.ad.moudle.natives.model.NativeCarousel;
import cn.evvitra.ad.moudle.natives.model.NativeFeeds;
import cn.evvitra.ad.moudle.natives.model.NativeFeedsData;
import cn.evvitra.ad.moudle.natives.model.NativeNews;
import cn.evvitra.ad.moudle.natives.model.NativeWaterfall;
import cn.evvitra.ad.utils.ErrorReporter;
import cn.evvitra.ad.utils.NetworkUtil;
import cn.evvitra.ad.utils.download.ApkDownloadData;
import cn.evvitra.ad.utils.download.ApkDownloader;
import cn.evvitra.ad.utils.download.DownloadProgressListener;
import cn.evvitra.ad.view.webview.EvviTraWebViewActivity;

import java.util.List;
import java.util.Random;

import show.vion.cn.vlion_ad_inter.javabean.MulAdData;
import show.vion.cn.vlion_ad_inter.javabean.NativeAdStateData;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeAdStatusChangeListener;
import show.vion.cn.vlion_ad_inter.vlionnative.NativeListener;

/**
 * Holds the state of one waterfall run; every requestFeeds call overwrites context, adId, listener
 * and cursor, so one instance serves one request at a time.
 */
public class NativeManager {

    private static final String TAG = "NativeManager";

    /**
     * The status listener receives NativeAdStateData from the deep link, web view, intent and
     * download paths, and is also passed to each adapter in loadNativeAd.
     */
    public NativeManager setNativeAdStatusChangeListener(NativeAdStatusChangeListener nativeAdStatusChangeListener) {
        this.nativeAdStatusChangeListener = nativeAdStatusChangeListener;
        return this;
    }

    // 控制SDK
    private int SdkSum = 0;

    /**
     * Set by downApk from the landing-page response and written into conversion tracking URLs in
     * place of the __CLICK_ID__ macro.
     */
    private String clickid;

    /**
     * Ordered source list returned for the slot; entries are tried by index, lowest first.
     */
    private List<MulAdData.DataBean> dataBeens;
    /**
     * Adapter for the entry being tried; destroyed before the next entry is started and in
     * onDestroy, so at most one is kept here.
     */
    private AbstractAdAdapter sdkNativeView;

    /**
     * 通过构建者传进来的对象
     **/
    private String adId;
    /**
     * Listener for the whole waterfall; package-visible and cleared by onDestroy, after which
     * callbacks are skipped by the null checks.
     */
    NativeListener<NativeFeedsData> nativeListener;

    /**
     * Stored by requestFeeds and passed to adapters; getNativeAdData refuses to run with code 19
     * while it is null.
     */
    private Activity context;
    private ViewGroup container;
    // 图片高宽

    private int width;
    /**
     * Image size handed to the adapters; both stay 0 unless setImageAcceptedSize is called before
     * the request.
     */
    private int height;

    /**
     * 原生广告操作监听器
     */
    private NativeAdStatusChangeListener nativeAdStatusChangeListener;

    /**
     * Static reference to the latest instance from initNative; each call replaces it and onDestroy
     * clears it.
     */
    private static NativeManager nativeManager;

    /**
     * Only affects entries started after this call, because the values are read when each adapter
     * is loaded.
     */
    public NativeManager setImageAcceptedSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Always builds a fresh instance instead of reusing the static one, so earlier instances keep
     * their own state; missing app info is only logged and creation continues.
     */
    public static synchronized NativeManager initNative() {
        if (ADManager.getAppInfo() == null) {
            Log.e(TAG, "");
        }
        nativeManager = new NativeManager();
        return nativeManager;
    }

    /**
     * @param container 设置广告容器
     * @return
     */
    public NativeManager setNativeContainer(ViewGroup container) {
        // Used by adapters and by own ads for touch and click handling; when null, own ads attach
        // listeners only to the exposed view.
        this.container = container;
        return this;
    }

    /**
     * 获得多个广告
     *
     * @param context
     * @param adId
     * @param listener
     */
    public NativeManager requestFeeds(final Activity context, final String adId, NativeListener<NativeFeedsData> listener) {
        // Resetting the cursor makes a repeated request start again from the first source.
        SdkSum = 0;
        this.context = context;
        this.adId = adId;
        this.nativeListener = listener;
        // An empty slot id fails at once with code 10 through onRequestFailed, and no network call
        // is made.
        if (TextUtils.isEmpty(adId)) {
            if (listener != null) {
                listener.onRequestFailed(adId, 10, "");
            }
            return this;
        }
        //多聚合
        HttpUtil.fetchMulAdData(context, "", adId, 3, new DataCallback<MulAdData>() {
            @Override
            public void onSuccess(MulAdData tData) {
                // Status 0 stores the list and starts the waterfall; 1 and 2 fail through
                // onShowFailed with codes 20 and 21; any other status goes to ErrorReporter with
                // the status as code and as message text. A null body reports nothing.
                if (tData != null) {
                    switch (tData.getStatus()) {
                        case 0://顺利获取到aid，拿到列表aid[]
                            dataBeens = tData.getData();
                            getNativeAdData();
                            break;
                        case 1://没有配置发送列表
                            if (listener != null) {
                                listener.onShowFailed(adId, 20, "没有配置发送列表");
                            }
                            break;
                        case 2://参数检查不通过，或广告位不是SDK对接
                            if (listener != null) {
                                listener.onShowFailed(adId, 21, "参数检查不通过，或广告位不是SDK对接");
                            }
                            break;
                        default:
                            int errorCode = (tData == null) ? 102 : tData.getStatus();
                            String errorMessage = (tData == null) ? "" : tData.getStatus() + "";
                            ErrorReporter.report(adId, errorCode, errorMessage + "", listener);
                            break;
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // A failed list fetch is reported directly, and no source is tried.
                ErrorReporter.report(adId, errorCode, errorMessage, listener);
            }
        });
        return this;
    }

    /**
     * 是否是最后一次请求
     *
     * @return
     */
    public boolean isLastRequest() {
        // SdkSum is advanced before a source loads, so when called from that source's failure
        // callback this compares the count that already includes it.
        return AdTrackingUtil.isLastRequest(dataBeens, SdkSum);
    }

    /**
     * Takes the entry at SdkSum, advances the cursor and starts that entry. Repeated calls move
     * along the list until it runs out.
     */
    public void getNativeAdData() {
        if (context == null) {
            if (nativeListener != null) {
                nativeListener.onShowFailed(adId, 19, "Context is NUll,检查上下文对象");
            }
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            if (nativeListener != null) {
                nativeListener.onShowFailed(adId, 10, "");
            }
            return;
        }
        // Once the list is used up the method returns quietly, leaving the last failure to the
        // isLastRequest checks. Example: with 2 entries, a third call sees SdkSum 2 >= 2 and
        // returns; code 20 is only sent when nothing was tried at all.
        if (dataBeens == null || SdkSum >= dataBeens.size()) {
            if (SdkSum == 0 && nativeListener != null) {
                nativeListener.onShowFailed(adId, 20, "没有配置发送列表");
            }
            return;
        }
        MulAdData.DataBean dataBean = dataBeens.get(SdkSum);
        if (dataBean != null) {
            // 每次请求需要重新加载一个sdkView
            if (sdkNativeView != null) {
                // The previous adapter is destroyed before it is replaced, so an earlier source
                // does not stay loaded beside the new one.
                sdkNativeView.onDestroy();
                sdkNativeView = null;
            }
            // The entry's string id chooses the path: "0" uses the own server, several ids create
            // adapters, and "90" or an unknown id creates none, falling to the skip branch below.
            switch (dataBean.getSdkid()) {
                case "0"://自有广告
                    getAdData(context, adId, nativeListener);
                    break;
                case "87"://百度
                    sdkNativeView = new BaiduAdAdapter(context, dataBean);
                    break;
                case "40"://广点通
                    sdkNativeView = new GdtMultiAdView(context, dataBean);
                    break;
                case "90":
                    break;
                case "88":
                    sdkNativeView = new ThirdPartyNativeView(context, dataBean);
                    break;
                case "109":
                    sdkNativeView = new ThirdPartyNativeViewB(context, dataBean);
                    break;
                default:
                    break;
            }
            // The cursor moves before loading, so a callback that re-enters getNativeAdData gets
            // the next entry and isLastRequest counts this one.
            ++SdkSum;
            if (sdkNativeView != null) {
                // The adapter receives this manager with both listeners and the image size, so it
                // can report results and reach the manager's public methods.
                sdkNativeView.loadNativeAd(container, this, width, height, nativeListener, nativeAdStatusChangeListener);
            } else if (!"0".equals(dataBean.getSdkid())) {
                // No adapter for this id: the next source is tried, and the last one reports.
                if (isLastRequest()) {
                    ErrorReporter.report(adId, 102, "", nativeListener);
                }
                getNativeAdData();
            }
        }
    }

    /**
     * 自己的广告
     *
     * @param context  上下文对象
     * @param adId     广告位ID
     * @param listener 原生广告请求监听器
     */
    public void getAdData(final Context context, final String adId, final NativeListener<NativeFeedsData> listener) {
        // Fetches own ads for the slot with the app id from ADManager; success and failure are
        // decided by the response status, not by the callback alone.
        HttpUtil.fetchData(context, adId, 3, ADManager.getAppInfo().getAppid(), NativeFeedsData.class, new DataCallback<NativeFeedsData>() {
            @Override
            public void onSuccess(final NativeFeedsData tData) {
                // Statuses 0 and 101 count as success; every other status and a null body count as
                // failure and move on to the next source.
                if (tData != null) {
                    //状态为0表示返回成功
                    switch (tData.getStatus()) {
                        case 0:
                        case 101: {
                            //判断是否是广点通的广告，如果是，下载APK
                            if (tData.isIs_gdt()) {
                                // The download-link lookup is asynchronous; a click before its
                                // response arrives still uses the URLs first returned.
                                downApk(tData);
                            }
                            // One MonitorEvent is shared by the container and view listeners, so a
                            // touch recorded on either is used when a click replaces URL macros.
                            final MonitorEvent event = new MonitorEvent();
                            // Runs when the ad is exposed, not when the request succeeds; click
                            // handling and impression tracking start only from this point.
                            tData.setNativeExposuredCallback(view -> {
                                if (container != null) {
                                    container.setOnTouchListener(new View.OnTouchListener() {
                                        @SuppressLint("ClickableViewAccessibility")
                                        @Override
                                        public boolean onTouch(View v, MotionEvent motionEvent) {
                                            // Returning false lets the touch continue to normal
                                            // handling, so the click listener below still fires.
                                            event.onTouch(motionEvent);
                                            return false;
                                        }

                                    });
                                    container.setOnClickListener(v -> {
                                        NativeManager.this.onClick(context, tData, event);
                                    });

                                }

                                if (view != null) {
                                    view.setOnTouchListener(new View.OnTouchListener() {
                                        @SuppressLint("ClickableViewAccessibility")
                                        @Override
                                        public boolean onTouch(View v, MotionEvent motionEvent) {
                                            event.onTouch(motionEvent);
                                            return false;
                                        }

                                    });
                                    view.setOnClickListener(v -> {
                                        NativeManager.this.onClick(context, tData, event);
                                    });
                                }
                                // Impression tracking and the listener's exposure call come after
                                // the listeners are attached.
                                onExposure(tData);
                            });

                            if (listener != null) {
                                // The caller gets the data here, before any exposure; it must
                                // trigger the exposed callback for tracking and click handling to
                                // start.
                                listener.onRequestSuccess(adId, tData);
                            }
                            break;
                        }
                        case 102:
                        default:
                            // Example: status 102 on the first of two entries is not the last
                            // request, so nothing is reported and the second entry is tried; on
                            // the second, 102 is reported as both code and message.
                            int errorCode = (tData == null) ? 102 : tData.getStatus();
                            String errorMessage = (tData == null) ? "" : tData.getStatus() + "";
                            // 先请求、上报，再请求下一个sdk直到请求完成
                            if (isLastRequest()) {
                                ErrorReporter.report(adId, errorCode, errorMessage + "", listener);
                            }
                            getNativeAdData();
                            break;

                    }
                } else {
                    // A null body is reported with code 2 and an empty message when it was the
                    // last source.
                    int errorCode = (tData == null) ? 2 : tData.getStatus();
                    String errorMessage = (tData == null) ? "" : tData.getStatus() + "";
                    // 先请求、上报，再请求下一个sdk直到请求完成
                    if (isLastRequest()) {
                        ErrorReporter.report(adId, errorCode, errorMessage + "", listener);
                    }
                    getNativeAdData();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // A transport failure is reported at once and the next source is not tried; when
                // the device has no network the code becomes 0 with an empty message.
                if (listener != null) {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        listener.onRequestFailed(adId, errorCode, errorMessage);
                    } else {
                        listener.onRequestFailed(adId, 0, "");
                    }
                }
            }
        });
    }

    /**
     * 下载APK
     *
     * @param data
     */
    private void downApk(BaseData<NativeFeeds> data) {
        // Fetches the ad's download URL as a JSON LdpBean; only ret 0 changes the ad, and any
        // other result is just logged.
        HttpUtil.fetchObject(data.getNativead().getAppDownloadurl(), LdpBean.class, new DataCallback<LdpBean>() {
            @Override
            public void onSuccess(LdpBean tData) {
                if (tData != null) {
                    if (tData.getRet() == 0) {
                        clickid = tData.getData().getClickid();
                        if (data.getConv_tracking() != null) {
                            for (int i = 0; i < data.getConv_tracking().size(); i++) {
                                // Each conversion URL has its click id macro filled in place, so
                                // later download tracking sends the real id.
                                String url = data.getConv_tracking().get(i).getUrl().replace("__CLICK_ID__", clickid);
                                data.getConv_tracking().get(i).setUrl(url);
                            }
                        }
                        // Landing page and download URL both become the destination link, so
                        // onClick uses it whichever field it reads.
                        data.getNativead().setLdp(tData.getData().getDstlink());
                        data.getNativead().setAppDownloadurl(tData.getData().getDstlink());
                    } else {
                        Log.i("", tData.getRet() + "");
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                Log.i("", "errorCode:" + errorCode + "errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * 广告点击
     *
     * @param context
     * @param data
     * @param event
     */
    public boolean onClick(Context context, BaseData data, MonitorEvent event) {
        // Returns false without tracking when there is no ad body. Otherwise it notifies the
        // listener and fires every click tracking URL after macro replacement from the touch
        // event.
        if (data == null || data.getNativead() == null) {
            return false;
        }
        if (nativeListener != null) {
            nativeListener.onClick(adId);
        }
        if (data != null && data.getClk_tracking() != null && data.getClk_tracking().size() > 0) {
            String url;
            for (int i = 0; i < data.getClk_tracking().size(); i++) {
                url = (String) data.getClk_tracking().get(i);
                if (event != null) {
                    url = event.replaceMacros(url);
                }
                HttpUtil.submitBehavior(url);
            }
        }
        String ldp_url = "";
        String apk_url = "";
        //点击打开落地页
        if (data.getNativead() instanceof NativeFeeds) {
            // Only these five model types supply URLs; any other type leaves both empty, so the
            // method returns false after click tracking.
            ldp_url = ((NativeFeeds) data.getNativead()).getLdp();
            apk_url = ((NativeFeeds) data.getNativead()).getAppDownloadurl();
        } else if (data.getNativead() instanceof NativeCarousel) {
            ldp_url = ((NativeCarousel) data.getNativead()).getLdp();
            apk_url = ((NativeCarousel) data.getNativead()).getAppDownloadurl();
        } else if (data.getNativead() instanceof NativeAppWall) {
            ldp_url = ((NativeAppWall) data.getNativead()).getLdp();
            apk_url = ((NativeAppWall) data.getNativead()).getAppDownloadurl();
        } else if (data.getNativead() instanceof NativeNews) {
            ldp_url = ((NativeNews) data.getNativead()).getLdp();
            apk_url = ((NativeNews) data.getNativead()).getAppDownloadurl();
        } else if (data.getNativead() instanceof NativeWaterfall) {
            ldp_url = ((NativeWaterfall) data.getNativead()).getLdp();
            apk_url = ((NativeWaterfall) data.getNativead()).getAppDownloadurl();
        }
        // The landing page falls back to the download URL; with both empty the click is not
        // handled.
        if (TextUtils.isEmpty(ldp_url)) {
            ldp_url = apk_url;
        }
        if (TextUtils.isEmpty(ldp_url)) {
            return false;
        }
        if (event != null) {
            // The same touch macros used in click tracking are also replaced in the landing URL.
            return adClick(context, event.replaceMacros(ldp_url), data);
        } else {
            return adClick(context, ldp_url, data);
        }
    }

    /**
     * 广告点击跳转
     *
     * @param context 上下文
     * @param url     链接
     * @param data    实体
     * @return
     */
    private boolean adClick(Context context, String url, BaseData<NativeFeeds> data) {
        // A deep link is tried first when present and resolvable. Its tracking URLs fire before
        // the activity starts, and status 8194 is reported only after a successful start. If the
        // start throws, the method returns false without trying the landing URL.
        if (data.getNativead().getDeeplink() != null) {
            if (CanOpenDeeplink(context, data.getNativead().getDeeplink())) {
                try {
                    if (data != null && data.getDp_tracking() != null && data.getDp_tracking().size() > 0) {
                        for (int i = 0; i < data.getDp_tracking().size(); i++) {
                            HttpUtil.submitBehavior((String) data.getDp_tracking().get(i));
                        }
                    }
                    Intent intent = parseIntentUri(data.getNativead().getDeeplink());
                    context.startActivity(intent);
                    if (nativeAdStatusChangeListener != null) {
                        nativeAdStatusChangeListener.onAdStatusChange(new NativeAdStateData(data.getTagid(), 8194, 0, 0));
                    }
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "adClick Exception: " + e.getLocalizedMessage());
                    return false;
                }
            } else {
                return notDeeplink(context, url, data);
            }
        } else {
            return notDeeplink(context, url, data);
        }
    }

    /**
     * Interact type 0 opens http and ftp-prefixed URLs in the in-app web view with status 8193,
     * and parses any other URL as an intent with status 8194. Type 1 starts an APK download. Any
     * other type returns false.
     */
    private boolean notDeeplink(Context context, String url, BaseData data) {
        if (data.getInteract_type() == 0) {
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                context.startActivity(new Intent(context, EvviTraWebViewActivity.class).putExtra("", url));
                if (nativeAdStatusChangeListener != null) {
                    nativeAdStatusChangeListener.onAdStatusChange(new NativeAdStateData(data.getTagid(), 8193, 0, 0));
                }
                return true;
            } else {
                try {
                    Intent intent = parseIntentUri(url);
                    context.startActivity(intent);
                    if (nativeAdStatusChangeListener != null) {
                        nativeAdStatusChangeListener.onAdStatusChange(new NativeAdStateData(data.getTagid(), 8194, 0, 0));
                    }
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "adClick Exception: " + e.getLocalizedMessage());
                    return false;
                }
            }
        } else if (data.getInteract_type() == 1) {
            // The download reports total and current length on each progress call, forwarded as
            // status 8195.
            ApkDownloader.start(context, setDownloadApkData(url, data), new DownloadProgressListener() {
                @Override
                public void onProgress(int countLength, int progressLength) {
                    if (nativeAdStatusChangeListener != null) {
                        nativeAdStatusChangeListener.onAdStatusChange(new NativeAdStateData(data.getTagid(), 8195, countLength, progressLength));
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Parses an intent-scheme URI, then clears component and selector so the system resolves the
     * target from action and data. It also strips the URI permission grant flags so the launched
     * activity gains no file access through it. Syntax errors are thrown to the callers, which
     * catch them.
     */
    private static Intent parseIntentUri(String uri) throws java.net.URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }

    /**
     * 判断是否能打开deeplink
     *
     * @param context 上下文
     * @param url     deeplink
     * @return 是否可以打开
     */
    public boolean CanOpenDeeplink(Context context, String url) {
        // True when at least one activity can handle a plain VIEW intent for the URL; the URL is
        // parsed as an ordinary Uri here, not as an intent URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

    /**
     * 传递下载APK参数
     */
    private ApkDownloadData setDownloadApkData(String url, BaseData<Object> data) {
        // Copies conversion tracking URLs of types 5, 6, 7 and 9 into the download data; other
        // types are ignored, and a later entry of the same type overwrites an earlier one.
        ApkDownloadData apkData = new ApkDownloadData();
        apkData.setApkUrl(url);
        apkData.setApkName(getApkName());
        if (data.getConv_tracking() != null) {
            for (int i = 0; i < data.getConv_tracking().size(); i++) {
                if (data.getConv_tracking().get(i).getTrack_type() == 6) {
                    apkData.setTrackingUrl6(data.getConv_tracking().get(i).getUrl());
                }
                if (data.getConv_tracking().get(i).getTrack_type() == 7) {
                    apkData.setTrackingUrl7(data.getConv_tracking().get(i).getUrl());
                }
                if (data.getConv_tracking().get(i).getTrack_type() == 5) {
                    apkData.setTrackingUrl5(data.getConv_tracking().get(i).getUrl());
                }
                if (data.getConv_tracking().get(i).getTrack_type() == 9) {
                    apkData.setTrackingUrl9(data.getConv_tracking().get(i).getUrl());
                }
            }
        }
        return apkData;
    }

    /**
     * 获取APK名称
     *
     * @return
     */
    private String getApkName() {
        // Joins the current time in milliseconds with a random number from 0 to 9999, without
        // padding. Example: time 1000 and random 42 give "100042".
        long timeMillis = System.currentTimeMillis();
        String apkName = timeMillis + "";
        String ran = new Random().nextInt(10000) + "";
        apkName = apkName.concat(ran);
        return apkName;
    }

    /**
     * 展示上报
     *
     * @param data
     */
    private void onExposure(BaseData data) {
        // Failures are caught and logged, so a bad tracking entry cannot break the exposure
        // callback, though later URLs in the list are then skipped.
        try {
            if (data.getImp_tracking() != null && data.getImp_tracking().size() > 0) {
                for (int i = 0; i < data.getImp_tracking().size(); i++) {
                    HttpUtil.submitBehavior((String) data.getImp_tracking().get(i));
                }
            }

            if (nativeListener != null) {
                nativeListener.onExposure(adId);
            }
        } catch (Exception e) {
            Log.d(TAG, "onExposure: " + e.getMessage());
        }
    }

    /**
     * 回收销毁
     */
    public void onDestroy() {
        // Destroys the current adapter and drops the listener and the static reference; context,
        // container and the source list stay set on this instance.
        if (sdkNativeView != null) {
            sdkNativeView.onDestroy();
            sdkNativeView = null;
        }
        if (nativeListener != null) {
            nativeListener = null;
        }
        if (nativeManager != null) {
            nativeManager = null;
        }
    }

}
