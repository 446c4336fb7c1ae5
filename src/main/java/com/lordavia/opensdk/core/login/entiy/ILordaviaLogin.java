/*
 * Contract for a login hub: register LoginModes, look up a service by mode, start or end a login
 * for a mode, and initialise it with the Application.
 */
package com.lordavia.opensdk.core.login.entiy;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import loginservice.LoginService;

public interface ILordaviaLogin {
    ILordaviaLogin addLoginMode(@NonNull LoginMode loginMode);
    @Nullable
    LoginService getLoginService(LoginMode.Mode mode);
    void login(@NonNull LoginMode.Mode mode, @Nullable LoginService.Callback callback);
    void logout(@NonNull LoginMode.Mode mode);
    void init(@NonNull Application application);

}
