/*
 * Each service keeps one callback, replaced on every LoginManager.login, so overlapping logins
 * through the same service all report to the latest caller.
 */
package loginservice;

import android.content.Context;

import com.lordavia.opensdk.core.login.entiy.LoginResult;

/**
 * One way of logging in. LoginManager hands it the caller's callback and starts it; its process
 * screen answers through notifyResult, which passes the result on to that callback.
 */
public abstract class LoginService {

    public interface Callback {
        void onResult(LoginResult result);
    }

    private Callback callback;

    /**
     * Package-private, so only classes in this package, such as LoginManager, attach callbacks.
     */
    void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts the login flow (usually the service's process activity) from the app context. */
    public abstract void login(Context context);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void logout(Context context) {
    }

    public void notifyResult(LoginResult result) {
        // With no callback attached, the result is dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Failures always carry Result.FAIL and no credential.
     */
    public void notifyFailure(int code, String msg) {
        notifyResult(new LoginResult(LoginResult.Result.FAIL, code, msg));
    }
}
