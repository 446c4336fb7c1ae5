/*
 * Wraps the SDK's rewarded video ad for the AdAdapter contract. initEvvitraMulVideoView creates
 * and loads the ad and fires request tracking, and the SDK callbacks become tracking hits and
 * videoListener calls. onShow plays the ad only while isReady holds, so callers should init, wait
 * for onLoadVideo, then call onShow.
 */
package cn.evvitra.ad.tencent.gdt;

import android.app.Activity;
import android.os.SystemClock;

import cn.evvitra.ad.tencent.base.AdAdapter;
import cn.evvitra.ad.tencent.base.AdTrackingUtil;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import show.vion.cn.vlion_ad_inter.javabean.MulAdData;

/**
 * GDT激励视频
 */

public class GdtRewardVideoAd extends AdAdapter {

    /**
     * Created by initEvvitraMulVideoView and set back to null by onDestroy, so it is null before
     * init and after destroy.
     */
    public RewardVideoAD rewardVideoAd;

    private final String logTag = GdtRewardVideoAd.class.getName();

    public GdtRewardVideoAd(Activity activity, MulAdData.DataBean data) {
        this.activity = activity;
        dataBean = data;
        if (data != null) {
            appId = data.getAppid();
            slotId = data.getSlotid();
        }
        prefix = "";
    }

    @Override
    public void initEvvitraMulVideoView() {
        rewardVideoAd = new RewardVideoAD(activity, appId, slotId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                if (dataBean != null) {
                    AdTrackingUtil.track(null, dataBean.getResp_tracking());
                }
                // Load is reported only while the ad has not been shown and a listener is set.
                if (rewardVideoAd != null && !rewardVideoAd.hasShown() &&videoListener!=null) {
                    videoListener.onLoadVideo(prefix+slotId);
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                if (videoListener!=null) {
                    videoListener.onVideoPlayStart(prefix+slotId);
                }
            }

            @Override
            public void onADExpose() {
                if (dataBean != null) {
                    AdTrackingUtil.track(null, dataBean.getImp_tracking());
                }
            }

            @Override
            public void onReward() {
                if (videoListener!=null) {
                    videoListener.onRewardVerify(prefix+slotId);
                }
            }

            @Override
            public void onADClick() {
                if (dataBean != null) {
                    // Click tracking passes null, since this adapter forwards no touches to a
                    // monitor.
                    AdTrackingUtil.track(null, dataBean.getClk_tracking());
                }
                if (videoListener!=null) {
                    videoListener.onVideoClicked(prefix+slotId);
                }
            }

            @Override
            public void onVideoComplete() {
                if (videoListener!=null) {
                    videoListener.onVideoFinish(prefix+slotId);
                }
            }

            @Override
            public void onADClose() {
                if (videoListener!=null) {
                    videoListener.onVideoClosed(prefix+slotId);
                }
            }

            @Override
            public void onError(AdError adError) {
                // The SDK's error code and message are dropped; fail always gets code 16 with a
                // fixed message.
                fail(prefix+slotId, 16, "请求未获取到数据");
            }
        });
        // Request tracking fires after the SDK object exists but before loadAD starts the request.
        if (dataBean != null) {
            AdTrackingUtil.track(null, dataBean.getReq_tracking());
        }
        rewardVideoAd.loadAD();
    }

    @Override
    public void onShow() {
        // If isReady is false, fail is called and the ad is not shown.
        if (isReady()) {
            rewardVideoAd.showAD();
        } else {
            fail(prefix+slotId);
        }
    }

    @Override
    public boolean isReady() {
        // Ready needs an ad that has not been shown and more than one second before expiry. For
        // example, with expiry at 50000 and elapsedRealtime at 49500, the check 49500 < 49000
        // fails and the ad counts as not ready.
        return rewardVideoAd != null && !rewardVideoAd.hasShown() && SystemClock.elapsedRealtime() < (rewardVideoAd.getExpireTimestamp() - 1000);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
            // Only the references are dropped; no destroy call is made on the RewardVideoAD
            // object.
            if (videoListener != null) {
                videoListener = null;
            }
            if (rewardVideoAd != null) {
                rewardVideoAd = null;
            }
    }
}
