/*
 * The constructor creates one WeChat API object and registers the app id with it, and both the
 * request and the answer go through that object. When sendReq fails, login reports the failure
 * synchronously. handleIntent lets the SDK parse the returned intent, and the event handler turns
 * only auth responses into a result.
 */
package loginservice;

import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login: sends WeChat an auth request; WeChat answers through the app's
 * wxapi.WXEntryActivity, which hands its intent to handleIntent. Codes: 201 WeChat could not be
 * asked (not installed), 202 WeChat's answer was an error or a refusal.
 */
public class WechatLoginService extends LoginService {

    private final IWXAPI api;

    public WechatLoginService(Context context, String appId) {
        // The application context keeps this long-lived object from holding a screen; true asks
        // the SDK to check WeChat's signature.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    @Override
    public void login(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        // sendReq is false when the request could not be handed to WeChat, and the failure reaches
        // the callback before login returns.
        if (!api.sendReq(req)) {
            notifyFailure(201, "未安装微信或微信版本过低");
        }
    }

    public boolean handleIntent(Intent intent) {
        // Returns the SDK's answer on whether the intent carried a WeChat message it handled.
        return api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp resp) {
                // Other response types are ignored and produce no callback.
                if (!(resp instanceof SendAuth.Resp)) {
                    return;
                }
                // Only ERR_OK succeeds; a cancel or refusal falls to the failure branch with its
                // errCode and errStr in the message.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    LoginResult result = new LoginResult(LoginResult.Result.SUCCESS, 0, "登录成功");
                    result.setLoginInfo(new LoginResult.ThreeLoginInfo(LoginMode.Mode.WECHAT)
                            .setWxCode(((SendAuth.Resp) resp).code));
                    notifyResult(result);
                } else {
                    notifyFailure(202, "微信登录失败 errCode:" + resp.errCode + ",errStr:" + resp.errStr);
                }
            }
        });
    }
}
