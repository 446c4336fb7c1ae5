/*
 * Runs a splash ad waterfall as a process-wide singleton. showSplash checks its input and fetches
 * an ordered list of ad sources; getSplashAdData then tries them one at a time, with SdkSum as the
 * shared cursor. Each entry either builds a third-party adapter or, for sdkid "0", calls
 * getSplashData, which fetches server data and shows a SplashView (through downApk first when
 * is_gdt is set). Any failure calls getSplashAdData again for the next entry, and the last failure
 * may jump to targetClass. The setters must run before showSplash, and the host forwards its
 * lifecycle to onResume, onPause and onDestroy.
 */
package cn.evvitra.ad.moudle.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evvitra.ad.adapter.common.AbstractAdAdapter;
import cn.evvitra.ad.adapter.channel115.Channel115SplashAdapter;
import cn.evvitra.ad.adapter.channel88.Channel88SplashAdapter;
import cn.evvitra.ad.adapter.channel109.Channel109SplashAdapter;
import cn.evvitra.ad.baidu.BaiduAdAdapter;
import cn.evvitra.ad.tencent.gdt.GdtMultiAdView;
import cn.evvitra.ad.adapter.common.AdTrackingUtil;
import cn.evvitra.ad.core.ADManager;
import cn.evvitra.ad.data.network.model.BaseData;
import cn.evvitra.ad.data.network.model.LdpBean;
import cn.evvitra.ad.data.network.util.DataCallback;
import cn.evvitra.ad.data.network.util.HttpUtil;
import cn.evvitra.ad.utils.ErrorHandler;
import cn.evvitra.ad.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import show.vion.cn.vlion_ad_inter.banner.VlionBaseView;
import show.vion.cn.vlion_ad_inter.javabean.MulAdData;
import show.vion.cn.vlion_ad_inter.splash.SplashViewListener;

/**
 * 管理类
 */
public class SplashManager {

    /**
     * splashViewContainer用来装载splashView
     */
    private ViewGroup splashViewContainer;
    /**
     * Optional layout params for adding a SplashView; when null, addView is called without params.
     */
    private ViewGroup.LayoutParams splashViewLayoutParams;
    /**
     * adId 广告位ID
     */
    private String adId;

    /**
     * 广告接受的图片宽度
     */
    private int width;

    /**
     * 广告接受的图片高度
     */
    private int height;

    /**
     * 广告图片缩放模式
     */
    private int adScalingModel;

    /**
     * 跳过广告的控件
     */
    private TextView skipTextView;

    /**
     * The Activity stored by showSplash; it builds every adapter and SplashView, and
     * jumpTargetClass casts it back to finish it.
     */
    private Activity context;
    /**
     * 跳转的Activity的Class,如不设置则展示完开屏广告后不会跳转
     */
    private Class<?> targetClass;
    /**
     * 广告加载失败时  是否自动跳转到targetClass 默认跳转
     */
    private boolean autoJump = true;
    /**
     * Listener from the latest showSplash call; every failure in the waterfall reports to it, and
     * onDestroy clears it.
     */
    private SplashViewListener splashListener;
    /**
     * Static singleton, cleared by onDestroy so the next getInstance builds a fresh manager with
     * default settings.
     */
    private static SplashManager splashManager;

    private static final String TAG = SplashManager.class.getSimpleName();
    private VlionBaseView splashBaseView;

    /**
     * Only logs when ADManager has no app info and carries on; getSplashData later reads the appid
     * from that same info.
     */
    public static synchronized SplashManager getInstance() {
        if (ADManager.getAppInfo() == null) {
            Log.e(TAG, "");
        }
        if (splashManager == null) {
            splashManager = new SplashManager();
        }
        return splashManager;
    }

    /**
     * The width and height are passed to each adapter's showSplash, not to SplashView.
     */
    public void setImageAcceptedSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Read at jump time, so a change after showSplash still affects a pending jump.
     */
    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * Checked together with a non-null targetClass in jumpTargetClass; it is also passed to
     * adapters and SplashView.
     */
    public void setAutoJumpToTargetWhenShowFailed(boolean autoJump) {
        this.autoJump = autoJump;
    }


    /**
     * 设置APP的组件容器
     *
     * @param splashViewContainer viewgroup
     */
    public void setSplashViewContainer(ViewGroup splashViewContainer) {
        // Delegates with null params, so SplashView is added with the container's default layout.
        setSplashViewContainer(splashViewContainer, null);
    }

    /**
     * 设置APP的组件容器  开发者的容器
     *
     * @param splashViewContainer          viewgroup
     * @param splashViewLayoutParams 开发者设置的属性
     */
    public void setSplashViewContainer(ViewGroup splashViewContainer, ViewGroup.LayoutParams splashViewLayoutParams) {
        // Must be set before showSplash, which otherwise fails with code 11.
        this.splashViewContainer = splashViewContainer;
        this.splashViewLayoutParams = splashViewLayoutParams;
    }

    /**
     * Passed to each SplashView through setImageErrorId.
     */
    private int imgErrorId;

    private void setImageErrorId(int imgErrorId) {
        this.imgErrorId = imgErrorId;
    }

    /**
     * 设置广告图片缩放模式
     *
     * @param adScalingModel 广告图片缩放模式
     */
    public void setAdScalingModel(int adScalingModel) {
        // Passed to SplashView as its scaling type; adapters do not receive it.
        this.adScalingModel = adScalingModel;
    }

    /**
     * 设置跳过广告的控件
     *
     * @param skip_ad textview
     */
    public void setSkip_ad(TextView skip_ad) {
        // The same TextView goes to whichever adapter or SplashView shows, and onDestroy drops it.
        this.skipTextView = skip_ad;
    }

    /**
     * 拉取开屏广告
     */
    public void showSplash(final Activity context, final String adId, final SplashViewListener splashVlistener) {
        // Stored before validation, so a failure report still names the requested id.
        this.adId = adId;
        this.splashListener = splashVlistener;
        if (TextUtils.isEmpty(adId)) {
            if (splashVlistener != null) {
                splashVlistener.onShowFailed(adId, 10, "");
            }
            return;
        }
        // Checked before any request because every source renders into this container.
        if (splashViewContainer == null) {
            if (splashVlistener != null) {
                splashVlistener.onShowFailed(adId, 11, "");
            }
            return;
        }
        // Resets the cursor so a repeat call starts from the first source; dataBeens keeps the old
        // list until the new response arrives.
        SdkSum = 0;
        if (TextUtils.isEmpty(adId)) {
            if (splashVlistener != null) {
                splashVlistener.onShowFailed(adId, 10, "");
            }
            return;
        }
        this.context = context;
        this.adId = adId;
        this.splashListener = splashVlistener;

        // Requests the source list for this ad id; the callback chooses between starting the
        // waterfall and reporting a failure.
        HttpUtil.fetchMulAdData(context, "", adId, 2, new DataCallback<MulAdData>() {
            @Override
            public void onSuccess(MulAdData data) {
                int status = data.getStatus();
                /**
                 * 判断返回状态
                 */
                switch (status) {
                    // Status 0 replaces the source list and starts at entry 0, because SdkSum was
                    // reset above.
                    case 0:
                        //多层策略
                        SplashManager.this.dataBeens = data.getData();
                        getSplashAdData();
                        break;
                    // Statuses 1 and 2 only report to the listener; no jump to targetClass is made
                    // on this path.
                    case 1:
                        if (splashVlistener != null) {
                            splashVlistener.onShowFailed(adId, 20, "没有配置发送列表");
                        }
                        break;
                    case 2:
                        if (splashVlistener != null) {
                            splashVlistener.onShowFailed(adId, 21, "参数检查不通过，或广告位不是SDK对接");
                        }
                        break;
                    // Any other status is sent to ErrorHandler as the code, with its text as the
                    // message.
                    default:
                        //未获取到数据 请求出错
                        int statusCode = data == null ? 102 : data.getStatus();
                        String errMsg = data == null ? "" : data.getStatus() + "";
                        ErrorHandler.handleError(adId, statusCode, errMsg + "", splashVlistener);
                        break;
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                ErrorHandler.handleError(adId, errorCode, errorMessage, splashVlistener);
                // On a transport failure the report comes first, then the jump, which StringUtil
                // decides from targetClass and autoJump.
                StringUtil.jumpToTargetClass(context, targetClass, autoJump);
            }
        });
    }

    /**
     * Ordered ad sources from the latest successful list response; SdkSum indexes into it.
     */
    private List<MulAdData.DataBean> dataBeens;
    /**
     * Counts the sources already started; it is incremented before each source's result arrives,
     * so callbacks see the current source counted.
     */
    private int SdkSum = 0;

    /**
     * Delegates to AdTrackingUtil with the list and the cursor, so failure handlers can tell
     * whether another source remains before moving on.
     */
    public boolean isLastRequest() {
        return AdTrackingUtil.isLastRequest(dataBeens, SdkSum);
    }

    /**
     * The third-party adapter for the current source; only one is kept, and it is destroyed before
     * the next attempt.
     */
    private AbstractAdAdapter sdkSplashView;

    /**
     * Tries the source at SdkSum, advances the cursor, and is called again by every failure path
     * until a source shows or the list runs out.
     */
    public void getSplashAdData() {
        // Null only when showSplash never ran, since showSplash stores the context before any
        // request.
        if (context == null) {
            if (splashListener != null)
                splashListener.onShowFailed(adId, 19, "Context is NUll,检查上下文对象");
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            if (splashListener != null) {
                splashListener.onShowFailed(adId, 10, "");
            }
            return;
        }

        //发送广告
        if (dataBeens == null || SdkSum >= dataBeens.size()) {
            if (SdkSum == 0 && splashListener != null) {
                splashListener.onShowFailed(adId, 20, "没有配置发送列表");
            }
            return;
        }
        // The cursor is not advanced for a null entry, so that entry is not passed over and the
        // chain stops here.
        MulAdData.DataBean dataBean = dataBeens.get(SdkSum);
        if (dataBean == null) {
            return;
        }

        //销毁上一个SDK广告
        if (sdkSplashView != null) {
            sdkSplashView.onDestroy();
            sdkSplashView = null;
        }
        // The container is forced visible before each attempt, so a source can render even if the
        // container was hidden.
        if (splashViewContainer != null && (splashViewContainer.getVisibility() != View.VISIBLE)) {
            splashViewContainer.setVisibility(View.VISIBLE);
        }
        String sdkId = dataBean.getSdkid();
        int sdkType = -1;
        // Maps the server sdkid string to a local type; for example "88" gives 4, which builds
        // Channel88SplashAdapter, and an unlisted id stays -1.
        switch (sdkId) {
            case "0":
                sdkType = 0;
                break;
            case "87":
                sdkType = 1;
                break;
            case "40":
                sdkType = 2;
                break;
            case "90":
                sdkType = 3;
                break;
            case "88":
                sdkType = 4;
                break;
            case "109":
                sdkType = 5;
                break;

            case "115":
                sdkType = 6;
                break;
            default:
                break;
        }
        // Type 0 goes to getSplashData and its HTTP callback, type 3 and unknown types build
        // nothing, and the rest each build one adapter.
        switch (sdkType) {
            case 0:
                getSplashData(context, adId, splashListener);
                break;
            case 1:
                sdkSplashView = new GdtMultiAdView(context, dataBean);
                break;
            case 2:
                sdkSplashView = new BaiduAdAdapter(context, dataBean);
                break;
            case 3:
                break;
            case 4:
                sdkSplashView = new Channel88SplashAdapter(context, dataBean);
                break;
            case 5:
                sdkSplashView = new Channel109SplashAdapter(context, dataBean);
                break;
            case 6:
                sdkSplashView = new Channel115SplashAdapter(context, dataBean);
                break;
            default:
                break;
        }
        // Advancing before the show call means a synchronous failure in the adapter or a recursive
        // call picks the next entry, not this one.
        SdkSum++;
        // Each adapter gets the same container, skip view, size, jump settings and listener, and
        // handles its own display from there.
        if (sdkSplashView != null) {
            sdkSplashView.showSplash(splashViewContainer, skipTextView, width, height, targetClass, autoJump, splashListener);
        } else if (sdkType != 0) {
            // "90" and unknown ids have no adapter: the next source is tried, and the last one
            // jumps on and reports.
            if (isLastRequest()) {
                jumpTargetClass(context);
                ErrorHandler.handleError(adId, 102, "", splashListener);
            }
            getSplashAdData();
        }
    }

    /**
     * Fetches the server's own ad for this id and either shows it or hands control back to
     * getSplashAdData for the next source.
     */
    private void getSplashData(final Context context, final String adId, final SplashViewListener listener) {
        // Clears the reference so lifecycle calls reach only the view created by this request.
        splashBaseView = null;
        // Reads the appid from ADManager's app info; the response is parsed as a raw BaseData.
        HttpUtil.fetchData(context,
                adId, 2, ADManager.getAppInfo().getAppid(), BaseData.class,
                new DataCallback<BaseData>() {
                    @Override
                    public void onSuccess(BaseData data) {
                        if (data != null) {
                            switch (data.getStatus()) {
                                // Statuses 0 and 101 both count as success: the listener gets the
                                // ad's width and height before anything is shown.
                                case 0:
                                case 101:
                                    if (listener != null) {
                                        listener.onRequestSuccess(adId, data.getW(), data.getH());
                                    }
                                    // With is_gdt set, the landing data must be resolved by
                                    // downApk before the view is built.
                                    if (data.isIs_gdt()) {
                                        downApk(data, context);
                                    } else {
                                        // The view is configured, shown and then added to the
                                        // container; the same steps appear in downApk.
                                        SplashView splashView = new SplashView(context);
                                        splashView.setSplashListener(listener);
                                        splashView.setTargetClass(targetClass);
                                        splashView.setLayoutContainer(splashViewContainer);
                                        splashView.setAutoJumpToTargetWhenShowFailed(autoJump);
                                        splashView.setAdScalingType(adScalingModel);
                                        splashView.setImageErrorId(imgErrorId);
                                        splashView.show(data, skipTextView);
                                        // Developer layout params win when they were given to
                                        // setSplashViewContainer.
                                        if (splashViewLayoutParams != null) {
                                            splashViewContainer.addView(splashView, splashViewLayoutParams);
                                        } else {
                                            splashViewContainer.addView(splashView);
                                        }
                                        // Kept so that onResume, onPause and onDestroy reach the
                                        // shown view.
                                        SplashManager.this.splashBaseView = splashView;
                                    }
                                    break;
                                // Status 102 and every other status take the same path: report and
                                // jump only on the last source, then move on.
                                case 102:
                                    if (isLastRequest()) {
                                        jumpTargetClass(context);
                                        int statusCode = data == null ? 102 : data.getStatus();
                                        String errMsg = data == null ? "" : data.getStatus() + "";
                                        ErrorHandler.handleError(adId, statusCode, errMsg + "", listener);
                                    }
                                    getSplashAdData();
                                    break;
                                default:
                                    if (isLastRequest()) {
                                        jumpTargetClass(context);
                                        int statusCode = data == null ? 102 : data.getStatus();
                                        String errMsg = data == null ? "" : data.getStatus() + "";
                                        ErrorHandler.handleError(adId, statusCode, errMsg + "", listener);
                                    }
                                    getSplashAdData();
                                    break;
                            }
                        } else {
                            // A null response is reported with code 2 when this is the last
                            // source.
                            if (isLastRequest()) {
                                jumpTargetClass(context);
                                int statusCode = data == null ? 2 : data.getStatus();
                                String errMsg = data == null ? "" : data.getStatus() + "";
                                ErrorHandler.handleError(adId, statusCode, errMsg + "", listener);
                            }
                            getSplashAdData();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        // Even on the last source getSplashAdData still runs; it returns at once
                        // because the cursor has reached the end of the list.
                        if (isLastRequest()) {
                            jumpTargetClass(context);
                            ErrorHandler.handleError(adId, errorCode, errorMessage, listener);
                        }
                        getSplashAdData();
                    }
                });
    }

    /**
     * Click id from the latest landing-page response, put into the conversion tracking URLs.
     */
    private String clickid;

    /**
     * Resolves the ad's landing data, rewrites its tracking URLs, then shows it the same way
     * getSplashData does.
     */
    private void downApk(BaseData<Object> data, final Context context) {
        //获取ldp上报点
        HttpUtil.fetchObject(data.getLdp(), LdpBean.class,
                new DataCallback<LdpBean>() {
                    @Override
                    public void onSuccess(LdpBean ldpBean) {
                        // A null body is routed to this callback's own onFailed with code 2, so it
                        // moves on like a network failure.
                        if (ldpBean != null) {
                            // Only ret 0 changes the data; any other ret is logged and the ad is
                            // still shown with its original URLs and ldp.
                            if (ldpBean.getRet() == 0) {
                                clickid = ldpBean.getData().getClickid();

                                // Replaces the __CLICK_ID__ placeholder in each conversion
                                // tracking URL with the received click id.
                                for (int i = 0; i < data.getConv_tracking().size(); i++) {
                                    String url = data.getConv_tracking().get(i).getUrl().replace("__CLICK_ID__", clickid);
                                    data.getConv_tracking().get(i).setUrl(url);
                                }

                                // The destination link from the response replaces ldp, so the
                                // click target becomes the resolved address.
                                data.setLdp(ldpBean.getData().getDstlink());
                            } else {
                                //失败
                                Log.i("", "" + ldpBean.getRet());
                            }
                            // Uses the stored splashListener, because this method takes no
                            // listener argument.
                            SplashView splashView = new SplashView(context);
                            splashView.setSplashListener(splashListener);
                            splashView.setTargetClass(targetClass);
                            splashView.setLayoutContainer(splashViewContainer);
                            splashView.setAutoJumpToTargetWhenShowFailed(autoJump);
                            splashView.setAdScalingType(adScalingModel);
                            splashView.setImageErrorId(imgErrorId);
                            splashView.show(data, skipTextView);
                            if (splashViewLayoutParams != null) {
                                splashViewContainer.addView(splashView, splashViewLayoutParams);
                            } else {
                                splashViewContainer.addView(splashView);
                            }
                            SplashManager.this.splashBaseView = splashView;
                        } else {
                            onFailed(2, "");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {//失败：下一个广告源，最后一个则跳转
                        Log.i("", "errorCode:" + errorCode + "errorMessage:" + errorMessage);
                        // Same rule as getSplashData: jump and report only on the last source, and
                        // always call getSplashAdData.
                        if (isLastRequest()) {
                            jumpTargetClass(context);
                            ErrorHandler.handleError(adId, errorCode, errorMessage, splashListener);
                        }
                        getSplashAdData();
                    }
                });
    }

    /**
     * Read and set only by next.
     */
    public boolean canJump = false;
    public boolean isGDT = false;

    /**
     * Needs two calls before it navigates: the first only sets canJump, the second starts
     * targetClass and finishes the Activity.
     */
    private void next(Context context) {
        if (canJump) {
            context.startActivity(new Intent(context, targetClass));
            ((Activity) context).finish();
        } else {
            canJump = true;
        }
    }

    /**
     * 生命周期回调
     */

    public void onResume() {
        // Forwards to the shown SplashView and the current adapter; either may be null, depending
        // on which source is active.
        if (splashBaseView != null) {
            splashBaseView.onResume();
        }
        if (sdkSplashView != null) {
            sdkSplashView.onResume();
        }

    }

    /**
     * 生命周期回调
     */
    public void onPause() {
        if (splashBaseView != null) {
            splashBaseView.onPause();
        }
        if (sdkSplashView != null) {
            sdkSplashView.onPause();
        }


    }

    /**
     * 生命周期回调
     */
    public void onDestroy() {
        // Adapter and SplashView are destroyed before the container is emptied, so each can
        // release its resources while still attached.
        if (sdkSplashView != null) {
            sdkSplashView.onDestroy();
            sdkSplashView = null;
        }
        if (skipTextView != null) {
            skipTextView = null;
        }
        if (splashBaseView != null) {
            splashBaseView.onDestroy();
            splashBaseView = null;
        }

        // Removing all views also removes any views the host added to this container.
        if (splashViewContainer != null) {
            splashViewContainer.removeAllViews();
        }
        if (splashListener != null) {
            splashListener = null;
        }
        // Dropping the static instance makes the next getInstance start over with default fields,
        // with autoJump back to true.
        if (splashManager != null) {
            splashManager = null;
        }
    }

    /**
     * 跳转到targetClass并关闭当前页面
     */

    private void jumpTargetClass(Context context) {
        // Without a target class or with autoJump off, nothing happens and the failure is only
        // reported by the caller.
        if ((targetClass != null) && autoJump) {
            try {
                // Puts an int extra in the Intent before starting targetClass.
                Bundle bundle = new Bundle();
                bundle.putInt("evvitra", 17);
                Intent intent = new Intent(context, targetClass);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity) context).finish();
            } catch (Exception e) {
                // A failed jump, such as a context that is not an Activity, is sent to the error
                // report instead of being thrown.
                updateLog(e, context);
                if (ADManager.isSDKDebug()) {
                    Log.e("jumpTargetClass: ", e.getMessage());
                }
            }
        }
    }

    /**
     * Logs the exception's cause in debug mode and reports the exception itself to the server.
     */
    private void updateLog(Throwable exception, Context context) {
        // The cause is only logged and may be null; the report uses the exception's own text.
        Throwable ex = exception.getCause();

        if (ADManager.isSDKDebug()) {
            Log.e("updateLog: ", ex + "");
        }
        ArrayList<String> list = new ArrayList<>();
        // The report is one string, the exception's toString, turned into an array for
        // HttpUtil.reportError.
        list.add(exception.toString());
        String[] stringarr = new String[list.size()];
        // Reports under the appid from ADManager's app info.
        HttpUtil.reportError(context, ADManager.getAppInfo().getAppid(), list.toArray(stringarr));
    }
}
