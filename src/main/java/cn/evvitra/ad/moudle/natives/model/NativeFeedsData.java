/*
 * Carries native feed response data through BaseData typed to NativeFeeds, plus an optional
 * exposure callback; onExposured forwards the shown view to that callback and does nothing while
 * none is set.
 */
package cn.evvitra.ad.moudle.natives.model;

import android.view.View;

import cn.evvitra.ad.adapter.common.ExposureCallback;
import cn.evvitra.ad.data.network.model.BaseData;

public class NativeFeedsData extends BaseData<NativeFeeds> {

    private ExposureCallback nativeExposuredCallback;

    public void onExposured(View view) {
        if (nativeExposuredCallback != null) {
            nativeExposuredCallback.onExposured(view);
        }
    }

    public void setNativeExposuredCallback(ExposureCallback exposedCallback) {
        this.nativeExposuredCallback = exposedCallback;
    }
}
