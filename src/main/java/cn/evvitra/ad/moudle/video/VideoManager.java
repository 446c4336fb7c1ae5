/*
 * Picks, loads and shows a rewarded video ad for one ad slot. getEvviTraVideoView resets the
 * per-request fields and fetches an ordered list of SDK entries. getVideoAdData then walks that
 * list with the SdkSum cursor. Each entry either builds an adapter that loads itself, or, for
 * sdkid "0", fetches the server's own ad, downloads its video file and marks it ready. A failure
 * at any step moves to the next entry until isLastRequest returns true, and then the listener gets
 * a failure. isReady and showVideo use the adapter when there is one, else the downloaded file,
 * which counts for 15 minutes after download.
 */
package cn.evvitra.ad.moudle.video;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.evvitra.ad.adapter.baidu.BaiduRewardVideoAd;
import cn.evvitra.ad.adapter.base.AdAdapter;
import cn.evvitra.ad.adapter.base.AdTrackingUtil;
import cn.evvitra.ad.tencent.gdt.GdtRewardVideoAd;
import cn.evvitra.ad.adapter.sdk109.Sdk109RewardVideoAd;
import cn.evvitra.ad.adapter.sdk88.Sdk88RewardVideoAd;
import cn.evvitra.ad.adapter.sdk96.Sdk96RewardVideoAd;
import cn.evvitra.ad.tencent.tx.TxRewardVideoAd;
import cn.evvitra.ad.core.ADManager;
import cn.evvitra.ad.data.network.model.BaseData;
import cn.evvitra.ad.data.network.util.DataCallback;
import cn.evvitra.ad.data.network.util.HttpUtil;
import cn.evvitra.ad.data.network.util.ServerCheckCallback;
import cn.evvitra.ad.libs.okhttp3.ResponseBody;
import cn.evvitra.ad.utils.ErrorUtil;
import cn.evvitra.ad.utils.FileUtil;
import cn.evvitra.ad.utils.NetworkUtil;

import java.io.File;
import java.util.List;
import java.util.Random;

import show.vion.cn.vlion_ad_inter.javabean.MulAdData;
import show.vion.cn.vlion_ad_inter.video.VideoViewListener;

public class VideoManager {
    private static final String TAG = "VideoManager";
    /**
     * Adapter for the SDK entry now being tried. It stays null for the sdkid "0" entry and when no
     * adapter matches. getVideoAdData destroys and replaces it at each step.
     */
    private AdAdapter videoAdapter;
    /**
     * Activity from the last request. It is used to build adapters, to find the download directory
     * and to start VideoViewActivity.
     */
    private Activity context;
    /**
     * Shared instance, created lazily by getInstance. onDestroy sets it to null, so the next
     * getInstance call builds a fresh one.
     */
    public static VideoManager videoManager;
    /**
     * Server answer for the sdkid "0" entry. It is stored before the download starts and cleared
     * at the start of every request; the download callbacks do nothing while it is null.
     */
    private BaseData mData;
    /**
     * File name without the ".mp4" suffix. It is set when the resource check succeeds, and
     * showVideo needs it to be non-empty.
     */
    private String videoName;
    /**
     * Time in milliseconds at which the download finished; isReady measures the video's age from
     * it.
     */
    private long downTime;//下载时间
    private boolean isVideoReady = false;
    /**
     * Index of the next entry in dataBeens. It is raised before an entry is handled, so while
     * entry k is loading it holds k+1.
     */
    private int SdkSum = 0;//已请求的sdk数量
    private List<MulAdData.DataBean> dataBeens;//sdk广告
    private String adId;//广告id
    private int width;
    private int height;
    private int adScalingModel;
    /**
     * Stays at -1 until setVideoOrientation is called, and is passed to VideoViewActivity as the
     * "adOrientation" extra.
     */
    private int adOrientation = -1;
    VideoViewListener videoViewListener;

    /**
     * Synchronized so that concurrent first calls cannot build two instances. Missing app info is
     * only logged, and the instance is still returned.
     */
    public static synchronized VideoManager getInstance() {
        //sdk未初始化时打印错误日志
        if (ADManager.getAppInfo() == null) {
            Log.e(TAG, "SDK未初始化");
        }
        if (videoManager == null) {
            videoManager = new VideoManager();
        }
        return videoManager;
    }

    /**
     * 设置视频尺寸
     */
    public void setImageAcceptedSize(int width, int height) {
        // These sizes reach only adapter.loadAd; the sdkid "0" path does not use them.
        this.width = width;
        this.height = height;
    }

    /**
     * 设置视频缩放
     */
    public void setAdScalingModel(int adScalingModel) {
        // Only stored here and read back through getAdScalingModel; nothing else in this class
        // reads it.
        this.adScalingModel = adScalingModel;
    }

    /**
     * 返回视频缩放模式
     */
    public int getAdScalingModel() {
        return adScalingModel;
    }

    /**
     * 设置视频方向
     */
    public void setVideoOrientation(int adOrientation) {
        this.adOrientation = adOrientation;
    }

    /**
     * Starts a new request. All per-request state is reset before the id is checked, so even an
     * invalid id discards a video that was ready earlier. An empty id is reported through
     * onRequestFailed with code 10, while later failures use onVideoPlayFailed or ErrorUtil.
     */
    public void getEvviTraVideoView(final Activity context, final String id, final VideoViewListener listener) {
        videoViewListener = listener;
        this.context = context;
        this.adId = id;
        SdkSum = 0;
        isVideoReady = false;
        downTime = 0;
        mData = null;
        videoName = "";
        //判断请求广告位id是否合法
        if (TextUtils.isEmpty(id)) {
            if (listener != null) {
                listener.onRequestFailed(id, 10, "广告位ID无效");
            }
            return;
        }

        // Fetches the list of SDK entries for this slot. A null answer in onSuccess reports
        // nothing to the listener.
        HttpUtil.fetchMulAdData(context, "V", id, 14, new DataCallback<MulAdData>() {
            @Override
            public void onSuccess(MulAdData obj) {
                if (obj != null) {
                    switch (obj.getStatus()) {
                        //如果返回一条或者多条可用sdk数据
                        case 0:
                            //集合
                            dataBeens = obj.getData();
                            //请求该SDK广告
                            getVideoAdData();

                            break;
                        //没有配置发送列表
                        case 1:
                            if (listener != null) {
                                listener.onVideoPlayFailed(id, 20, "没有配置发送列表");
                            }

                            break;
                        //请求参数错误、数值验证为不合法
                        case 2:
                            if (listener != null) {
                                listener.onVideoPlayFailed(id, 21, "参数检查不通过，或广告位不是SDK对接");
                            }

                            break;
                        // Any other status is passed on as both the code and the message text. For
                        // example, status 5 reports code 5 with the message "5".
                        default:
                            int status;
                            String msg;
                            if (obj == null) {
                                status = 102;
                                msg = "暂无广告";
                            } else {
                                status = obj.getStatus();
                                msg = "" + obj.getStatus();
                            }
                            ErrorUtil.reportFailure(id, status, "" + msg, listener);

                            break;
                    }

                }
            }

            @Override
            public void onError(int code, String message) {
                // A transport error goes to ErrorUtil with the code and message unchanged.
                ErrorUtil.reportFailure(id, code, message, listener);
            }
        });
    }

    //是否最后一次请求sdk
    public boolean isLastRequest() {
        // Reads SdkSum, which already points past the entry being tried, so it answers for the
        // entry whose failure is being handled.
        return AdTrackingUtil.isLast(dataBeens, SdkSum);
    }

    /**
     * sdk分类处理
     */
    public void getVideoAdData() {//请求失败时调用，请求下一个sdk
        // Called for the first entry and again after every failure, from the network and download
        // callbacks as well. The checks below report code 19 for a missing context and code 10 for
        // a missing id.
        if (context == null) {
            if (videoViewListener != null) {
                videoViewListener.onVideoPlayFailed(adId, 19, "Context is NUll,检查上下文对象");
            }
            return;
        }
        if (TextUtils.isEmpty(adId)) {
            if (videoViewListener != null) {
                videoViewListener.onVideoPlayFailed(adId, 10, "广告位ID无效");
            }
            return;
        }
        // A list with no entry fails as status 1 does. Past the end of a list, or on a null entry,
        // nothing is reported and SdkSum does not move.
        if ((dataBeens == null || dataBeens.isEmpty()) && videoViewListener != null) {
            videoViewListener.onVideoPlayFailed(adId, 20, "没有配置发送列表");
        }
        if (dataBeens != null && SdkSum < dataBeens.size()) {
            MulAdData.DataBean dataBean = dataBeens.get(SdkSum);
            if (dataBean != null) {
                // Destroys the previous entry's adapter before building the next one, so only one
                // adapter is live at a time.
                if (videoAdapter != null) {
                    videoAdapter.onDestroy();
                    videoAdapter = null;
                }
                // Raised before the entry is handled, so a failure callback that calls back here
                // reads the next entry. With three entries, a failing entry 0 leaves SdkSum at 1
                // and the next call reads entry 1.
                SdkSum++;
                int sdkType = -1;
                String sdkid = dataBean.getSdkid();
                switch (sdkid) {
                    case "0"://前置dsp
                        sdkType = 0;
                        break;
                    case "96":
                        sdkType = 5;
                        break;
                    case "87":
                        sdkType = 1;
                        break;
                    case "40":
                        sdkType = 2;
                        break;
                    case "114":
                        sdkType = 7;
                        break;
                    case "90":
                        sdkType = 3;
                        break;
                    case "88":
                        sdkType = 4;
                        break;

                    case "109":
                        sdkType = 6;
                        break;
                }
                // Case 0 leaves videoAdapter null. isReady() and showVideo() then fall
                // through to the self-hosted path (mData, the downloaded file). "90" and an unknown
                // sdkid have no adapter: the next entry is tried, and the last one reports failure.
                switch (sdkType) {
                    case 0:
                        getVideoViewData(adId, videoViewListener);
                        break;
                    case 1:
                        videoAdapter = new BaiduRewardVideoAd(context, dataBean);
                        break;
                    case 2:
                        videoAdapter = new GdtRewardVideoAd(context, dataBean);
                        break;
                    case 3:
                        break;
                    case 4:
                        videoAdapter = new Sdk88RewardVideoAd(context, dataBean);
                        break;
                    case 5:
                        videoAdapter = new Sdk96RewardVideoAd(context, dataBean);
                        break;
                    case 6:
                        videoAdapter = new Sdk109RewardVideoAd(context, dataBean);
                        break;
                    case 7:
                        videoAdapter = new TxRewardVideoAd(context, dataBean);
                        break;

                    default:
                        break;
                }
                if (videoAdapter != null) {
                    // The adapter gets the size set through setImageAcceptedSize and reports its
                    // results to the listener itself.
                    videoAdapter.loadAd(videoViewListener, width, height);
                } else if (sdkType != 0) {
                    if (isLastRequest()) {
                        ErrorUtil.reportFailure(adId, 102, "暂无广告Sdkid", videoViewListener);
                    } else {
                        // Recurses straight away. The call depth grows by one for each consecutive
                        // entry that has no adapter.
                        getVideoAdData();
                    }
                }
            }
        }

    }

    /**
     * 视频广告数据是否加载完成
     */
    public boolean isReady() {
        // An adapter takes precedence, even over a video file downloaded by an earlier entry.
        if (videoAdapter != null) {
            return videoAdapter.isReady();
        }
        if (mData != null && isVideoReady) {
            //处理广告是否在有效期内
            if (System.currentTimeMillis() - downTime <= 900000L) {//15分钟有效期
                return true;
            }

            // Expired: the whole "evvitra" download directory is cleared on a background thread and
            // false is returned. Each isReady() call after expiry starts another clearing thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String cacheDir = FileUtil.getDownloadDir(context, "evvitra");
                    FileUtil.clearDirectory(cacheDir);
                }
            }.start();
        }
        return false;


    }

    /**
     * 展示视频广告
     */
    public void showVideo() {
        if (videoAdapter != null) {
            videoAdapter.onShow();
        } else {
            // Calling isReady here re-checks the 15-minute window, so an expired video is not
            // shown and another clearing thread starts. A missing file returns with no callback.
            if (mData != null && isReady() && !TextUtils.isEmpty(videoName)) {
                // The name and ".mp4" are appended directly to the download directory string, with
                // no separator added here.
                String videoPath = FileUtil.getDownloadDir(context, "evvitra") + videoName + ".mp4";
                File videoFile = new File(videoPath);
                if (!videoFile.exists()) {
                    return;
                }
                Intent intent = new Intent(context, VideoViewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is set on the intent. The activity receives the
                // orientation, the server answer and the file name as extras.
                context.startActivity(intent.putExtra("adOrientation", adOrientation).putExtra("data", mData).putExtra("videoName", videoName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }


    }

    public VideoViewListener getVideoViewListener() {
        return videoViewListener;
    }


    /**
     * Handles the sdkid "0" entry by fetching a single ad from the server. Every outcome either
     * starts a download or goes on to the next entry, failing once isLastRequest is true.
     */
    private void getVideoViewData(final String id, final VideoViewListener listener) {
        //加载广告数据
        HttpUtil.fetchData(context, id, 14, ADManager.getAppInfo().getAppid(), BaseData.class, new DataCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData obj) {
                //检查返回的数据
                if (obj != null) {
                    switch (obj.getStatus()) {
                        case 0:
                        // 101 is handled the same as 0. An answer that is no video, or has no
                        // video url, moves on to the next SDK entry, or fails on the last one.
                        case 101:
                            // With a null context the answer is dropped, and no callback or next
                            // entry follows.
                            if (context != null) {
                                // mData is stored even for an answer that is not a video. isReady
                                // still returns false, because only a finished download sets
                                // isVideoReady.
                                mData = obj;
                                if ((2 == obj.getVtype()) && obj.getVideo() != null && !TextUtils.isEmpty(obj.getVideo().getVurl())) {
                                    //下载视频
                                    downloadVideo(obj.getVideo().getVurl());
                                } else if (isLastRequest()) {
                                    ErrorUtil.reportFailure(id, 102, "暂无广告", listener);
                                } else {
                                    getVideoAdData();
                                }
                            }
                            break;
                        // 102 and the default branch behave alike: on the last entry the status is
                        // reported as both the code and the message text.
                        case 102://调用按照优先级请求其他sdk

                            if (isLastRequest()) {
                                int status;
                                String msg;
                                if (obj == null) {
                                    status = 102;
                                    msg = "暂无广告";
                                } else {
                                    status = obj.getStatus();
                                    msg = "" + obj.getStatus();
                                }
                                ErrorUtil.reportFailure(id, status, "" + msg, listener);
                            } else {
                                getVideoAdData();
                            }

                            break;
                        default://调用按照优先级请求其他sdk
                            if (isLastRequest()) {
                                int status;
                                String msg;
                                if (obj == null) {
                                    status = 102;
                                    msg = "暂无广告";
                                } else {
                                    status = obj.getStatus();
                                    msg = "" + obj.getStatus();
                                }
                                ErrorUtil.reportFailure(id, status, "" + msg, listener);
                            } else {
                                getVideoAdData();
                            }

                            break;
                    }
                } else {
                    //调用按照优先级请求其他sdk
                    if (isLastRequest()) {
                        int status;
                        String msg;
                        if (obj == null) {
                            status = 2;
                            msg = "资源未加载";
                        } else {
                            status = obj.getStatus();
                            msg = "" + obj.getStatus();
                        }
                        ErrorUtil.reportFailure(id, status, "" + msg, listener);
                    } else {
                        getVideoAdData();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                //调用按照优先级请求其他sdk
                if (isLastRequest()) {
                    // On the last entry a transport error passes its code and message through
                    // unchanged; otherwise the next entry is tried.
                    ErrorUtil.reportFailure(id, code, message, listener);
                } else {
                    getVideoAdData();
                }
            }
        });
    }

    /**
     * 下载视频
     */
    private void downloadVideo(String url) {
        //请求视频资源
        HttpUtil.checkServer(url, new ServerCheckCallback() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                // The name is the current time in milliseconds followed by a random number from 0
                // to 9999, with no padding, so 42 is appended as "42".
                videoName = getVideoName();

                //下载文件
                FileUtil.downloadFile(context, responseBody, videoName, new FileUtil.DownloadCallback() {
                    @Override
                    public void onFinished(boolean isSucc) {
                        // Drops the result when mData has been cleared, for example by a new
                        // request.
                        if (mData == null) {
                            return;
                        }
                        if (!isSucc) {//下载失败：最后一个sdk则回调失败，否则请求下一个sdk
                            if (isLastRequest()) {
                                if (videoViewListener != null) {
                                    String tagid = TextUtils.isEmpty(mData.getTagid()) ? "" : mData.getTagid();
                                    // The failure is reported under the answer's tagid rather than
                                    // adId, or an empty string if the answer has none.
                                    videoViewListener.onVideoPlayFailed(tagid, 8, "视频类广告写入缓存异常");
                                }
                            } else {
                                getVideoAdData();
                            }
                        } else {
                            // isVideoReady and downTime are set before onLoadVideo, so a listener
                            // that calls isReady or showVideo inside that callback sees the video
                            // as ready.
                            isVideoReady = true;
                            downTime = System.currentTimeMillis();
                            if (videoViewListener != null) {
                                // After the listener is told, the video's success tracking URLs
                                // are sent with a null time, so no placeholder in them is
                                // replaced.
                                videoViewListener.onLoadVideo(adId);
                            }
                            //开始监测
                            monitoringRequest(mData.getVideo().getVm_d_succ(), null);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // As in onFinished, a check of a request that a new one replaced is dropped.
                if (mData == null) {
                    return;
                }
                if (videoViewListener != null) {
                    // A failed resource check tries the next SDK entry. On the last one it reports
                    // code 7 with the network up, else code 0.
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        if (isLastRequest()) {
                            String tagid = TextUtils.isEmpty(mData.getTagid()) ? "" : mData.getTagid();
                            videoViewListener.onVideoPlayFailed(tagid, 7, "视频类广告请求缓存异常");
                        } else {
                            getVideoAdData();
                        }
                    } else {
                        if (isLastRequest()) {
                            if (videoViewListener != null) {
                                String tagid = TextUtils.isEmpty(mData.getTagid()) ? "" : mData.getTagid();
                                videoViewListener.onVideoPlayFailed(tagid, 0, "网络异常");
                            }
                        } else {
                            getVideoAdData();
                        }
                    }
                }
            }
        });
    }

    /**
     * 监测地址请求
     *
     * @param monitoringList url
     */
    private void monitoringRequest(List<String> monitoringList, String time) {
        // Submits each URL once, in list order. time is read as whole seconds: __PLAY_SEC__ gets
        // it as is, and __PLAY_MSEC__ gets it times 1000, so "3" becomes "3000". A time that is
        // not an integer makes Integer.parseInt throw NumberFormatException.
        if (monitoringList != null && monitoringList.size() > 0) {
            for (int i = 0; i < monitoringList.size(); i++) {
                String url = monitoringList.get(i);
                if (time != null) {
                    if (monitoringList.get(i).contains("__PLAY_SEC__")) {//替换秒
                        url = monitoringList.get(i).replaceAll("__PLAY_SEC__", time);
                    }
                    if (monitoringList.get(i).contains("__PLAY_MSEC__")) {//替换毫秒
                        url = monitoringList.get(i).replaceAll("__PLAY_MSEC__", (Integer.parseInt(time) * 1000) + "");
                    }
                }
                HttpUtil.submitBehavior(url);
            }
        }
    }


    /**
     * Time-based names keep each download's file separate from files left in the same directory.
     */
    private String getVideoName() {
        return String.valueOf(System.currentTimeMillis()).concat("" + new Random().nextInt(10000));
    }

    /**
     * Only an adapter is paused; the downloaded-file path has nothing to pause here.
     */
    public void onPause() {
        if (videoAdapter != null) {
            videoAdapter.onPause();
        }
    }

    public void onResume() {
        if (videoAdapter != null) {
            videoAdapter.onResume();

        }
    }

    /**
     * Destroys the adapter and drops the listener and the shared instance. The adapter field
     * itself is not cleared, and a caller must call getInstance again for a fresh manager.
     */
    public void onDestroy() {
        if (videoAdapter != null) {
            videoAdapter.onDestroy();
        }
        if (videoViewListener != null) {
            videoViewListener = null;
        }
        videoManager = null;

    }

}
