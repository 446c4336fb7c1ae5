package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's entry point (not served). login opens QQ's authorisation screen
 * for a result (request 11101); onActivityResultData hands that screen's result data to the
 * listener: "error_code"/"error_message" to onError, the "response" JSON to onComplete, no data
 * or a cancelled result to onCancel. It keeps no session, so each login asks QQ again.
 */
public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void logout(Context context) {
    }

    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent("com.tencent.open.AUTH").setPackage("com.tencent.mobileqq")
                .putExtra("app_id", appId).putExtra("scope", scope), 11101);
    }

    /**
     * requestCode is ignored, so any result handed in is read as a login answer, whereas the QQ
     * SDK handles only its own request codes.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return;
        }
        int errorCode = data.getIntExtra("error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("error_message"), null));
            return;
        }
        String response = data.getStringExtra("response");
        try {
            listener.onComplete(response == null ? null : new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), response));
        }
    }
}
