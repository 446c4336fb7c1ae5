/*
 * Plays rewarded video through TMSDK. The constructor initializes the SDK context and stores the
 * result in sdkInit. initEvvitraMulVideoView registers a download-state listener on the
 * DownloadListenerManage singleton, whose callbacks drive tracking and videoListener, and it
 * reports the load at once. onShow then starts the SDK's TxRewardVideoActivity. Because the
 * listener lives on a singleton, only the adapter that called init most recently gets events, and
 * onDestroy clears it.
 */
package cn.evvitra.ad.tencent.tx;

import android.app.Activity;
import android.content.Intent;

import cn.evvitra.ad.tencent.base.AdAdapter;
import cn.evvitra.ad.tencent.base.AdTrackingUtil;

import com.tencent.tmsecure.dksdk.ad.TxRewardVideoActivity;
import com.tencent.tmsecure.dksdk.util.DkAppDownloadListener;
import com.tencent.tmsecure.dksdk.util.DownloadListenerManage;
import com.tmsdk.AbsTMSConfig;
import com.tmsdk.TMSDKContext;

import show.vion.cn.vlion_ad_inter.javabean.MulAdData;

/**
 * 腾讯聚合激励视频
 */
public class TxRewardVideoAd extends AdAdapter {

    private final String logTag = TxRewardVideoAd.class.getName();
    /**
     * Limits impression tracking and onVideoPlayStart to the first onPlayed after each init.
     */
    private boolean played = false;
    private boolean ready = false;//激励视频初始化成功标记位
    private boolean sdkInit = false;//SDK初始化成功标记位

    public TxRewardVideoAd(Activity activity, MulAdData.DataBean data) {
        this.activity = activity;
        dataBean = data;
        if (data != null) {
            appId = data.getAppid();
            slotId = data.getSlotid();
        }
        prefix = "";

        // SDK logging is turned on every time an adapter is constructed.
        TMSDKContext.setTMSDKLogEnable(true);
        boolean init = TMSDKContext.init(activity.getApplication(), new AbsTMSConfig() {
            @Override
            public String getServerAddress() {
                return "";
            }
        });
        // A failed init leaves ready false, and initEvvitraMulVideoView then reports failure
        // without registering anything.
        if (!init) {
            ready = false;
        }
        sdkInit = init;
    }

    @Override
    public void initEvvitraMulVideoView() {
        // Reset on every init so the first onPlayed of a new round reports again.
        played = false;
        if (!sdkInit) {
            fail(prefix + slotId);
            return;
        }
        // Replaces any listener set earlier on the singleton, including one set by another adapter
        // instance.
        DownloadListenerManage.getInstance().setDownStateListener(new DkAppDownloadListener() {
            @Override
            public void onAdClick(String s, String s1) {
                if (dataBean != null) {
                    AdTrackingUtil.track(null, dataBean.getClk_tracking());
                }
                if (videoListener != null) {
                    videoListener.onVideoClicked(prefix + slotId);
                }
            }

            @Override
            public void onClosed(String s, boolean b, int i, String s1, String s2) {
                // A true flag means the reward was earned, so onVideoFinish and then
                // onRewardVerify fire before the close. onVideoClosed fires in every case.
                if (b) {
                    if (videoListener != null) {
                        videoListener.onVideoFinish(prefix + slotId);
                    }
                    if (videoListener != null) {
                        videoListener.onRewardVerify(prefix + slotId);
                    }
                }
                if (videoListener != null) {
                    videoListener.onVideoClosed(prefix + slotId);
                }
            }

            @Override
            public void onDownloadFinished(String s, String s1) {
                if (dataBean != null) {
                    // Response tracking fires when a download finishes, not when the ad loads.
                    AdTrackingUtil.track(null, dataBean.getResp_tracking());
                }
            }

            @Override
            public void onInstalled(String s, String s1) {

            }

            @Override
            public void onLoadFail(String s) {
                // A load failure calls fail but leaves ready as it was.
                fail(prefix + slotId);
            }

            @Override
            public void onPlayed(String s) {
                if (!played) {
                    if (dataBean != null) {
                        AdTrackingUtil.track(null, dataBean.getImp_tracking());
                    }
                    if (videoListener != null) {
                        videoListener.onVideoPlayStart(prefix + slotId);
                    }
                    played = true;
                }
            }
        });
        // Ready and onLoadVideo are set right after the listener is registered, without waiting
        // for the SDK to deliver an ad. No method here clears ready once it is set.
        ready = true;
        if (videoListener != null) {
            videoListener.onLoadVideo(prefix + slotId);
        }
        if (dataBean != null) {
            AdTrackingUtil.track(null, dataBean.getReq_tracking());
        }
    }

    @Override
    public void onShow() {
        // isReady is not checked here; showing depends only on having an activity, and without one
        // fail is called.
        if (activity != null) {
            Intent intent = new Intent(activity, TxRewardVideoActivity.class);
            activity.startActivity(intent);
        } else {
            fail(prefix + slotId);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Clears the singleton listener whichever adapter set it, so later events reach no
        // adapter.
        DownloadListenerManage.getInstance().setDownStateListener(null);
    }
}
