/*
 * Pairs a login service with its Mode and an order environment. Instances are made only through
 * Builder, which works out the mode from the service's concrete class instead of taking it as an
 * argument.
 */
package com.lordavia.opensdk.core.login.entiy;

import androidx.annotation.NonNull;

import loginservice.HuaweiLoginService;
import loginservice.LoginService;
import loginservice.QqLoginService;
import loginservice.WechatLoginService;
import loginservice.ZhifubaoLoginService;

public class LoginMode {

    public Mode getMode() {
        return this.mode;
    }

    public enum Mode {
        QQ,
        WECHAT,
        ZHIFUBAO,
        HUAWEI
    }

    public static final int ORDER_SOURCE_CN = 1;//国内
    public static final int ORDER_SOURCE_INTL = 0;//海外

    private final Mode mode;
    /**
     * Defaults to ORDER_SOURCE_CN (1) unless Builder.setOrderENV sets another value.
     */
    private int orderENV = ORDER_SOURCE_CN;

    private LoginService loginService;

    /**
     * Private, so LoginMode instances come only from Builder.
     */
    private LoginMode(Mode mode) {
        this.mode = mode;
    }

    public LoginService getLoginService() {
        return loginService;
    }

    public static Builder build(@NonNull LoginService loginService) {
        return new Builder(loginService);
    }

    public static class Builder<T extends LoginService> {
        private LoginMode loginMode;

        private Builder(@NonNull T loginService) {
            // The concrete service type picks the mode; for example, a WechatLoginService yields
            // Mode.WECHAT. The checks run in order, so a class matching several of them takes the
            // first match.
            if (loginService instanceof QqLoginService) {
                loginMode = new LoginMode(Mode.QQ);
            } else if (loginService instanceof WechatLoginService) {
                loginMode = new LoginMode(Mode.WECHAT);
            } else if( loginService instanceof ZhifubaoLoginService) {
                loginMode = new LoginMode(Mode.ZHIFUBAO);
            }else if( loginService instanceof HuaweiLoginService) {
                loginMode = new LoginMode(Mode.HUAWEI);
            }
            loginMode.loginService = loginService;
        }

        public Builder<T> setOrderENV(int orderENV) {
            loginMode.orderENV = orderENV;
            return this;
        }

        /**
         * Returns the same LoginMode on every call, so a setOrderENV call made after crate still
         * changes that instance.
         */
        public LoginMode crate() {
            return loginMode;
        }
    }

    public int getOrderENV() {
        return orderENV;
    }
}
