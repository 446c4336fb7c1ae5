/*
 * One process-wide instance maps each mode to its registered LoginMode. init must store the
 * Application before login or logout, because every service is started with that context. login
 * looks up the service, attaches the caller's callback, then starts it; an unregistered mode fails
 * at once with code -1 instead.
 */
package loginservice;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordavia.opensdk.core.login.entiy.ILordaviaLogin;
import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;

import java.util.EnumMap;
import java.util.Map;

/** The login registry: one LoginMode (and so one service) per mode. */
public class LoginManager implements ILordaviaLogin {

    private static final LoginManager instance = new LoginManager();

    /**
     * Keyed by mode, so registering the same mode again replaces the earlier LoginMode.
     */
    final Map<LoginMode.Mode, LoginMode> loginModes = new EnumMap<>(LoginMode.Mode.class);
    private Application application;

    public static LoginManager getInstance() {
        return instance;
    }

    @Override
    public ILordaviaLogin addLoginMode(@NonNull LoginMode loginMode) {
        loginModes.put(loginMode.getMode(), loginMode);
        return this;
    }

    @Nullable
    @Override
    public LoginService getLoginService(LoginMode.Mode mode) {
        LoginMode loginMode = loginModes.get(mode);
        return loginMode == null ? null : loginMode.getLoginService();
    }

    @Override
    public void login(@NonNull LoginMode.Mode mode, @Nullable LoginService.Callback callback) {
        LoginService loginService = getLoginService(mode);
        if (loginService == null) {
            if (callback != null) {
                // The callback runs before login returns; with no callback the miss goes
                // unreported.
                callback.onResult(new LoginResult(LoginResult.Result.FAIL, -1, "未注册该登录方式：" + mode));
            }
            return;
        }
        // The callback must be attached before starting, because a service such as
        // WechatLoginService can report failure from inside login itself.
        loginService.setCallback(callback);
        loginService.login(application);
    }

    @Override
    public void logout(@NonNull LoginMode.Mode mode) {
        LoginService loginService = getLoginService(mode);
        if (loginService != null) {
            // An unregistered mode is ignored on logout.
            loginService.logout(application);
        }
    }

    @Override
    public void init(@NonNull Application application) {
        this.application = application;
    }
}
