/*
 * Outcome, code and message are fixed at construction, while the credential is attached afterwards
 * by the service that logged in. WechatLoginService, for example, builds a SUCCESS result with
 * code 0 and attaches a ThreeLoginInfo carrying only the WeChat code. The credential's mode tells
 * which of its fields is meaningful.
 */
package com.lordavia.opensdk.core.login.entiy;

/**
 * The one answer a login gives its callback: outcome, code (0 when it succeeded), message and the
 * provider's credential.
 */
public class LoginResult {

    public enum Result {
        SUCCESS,
        FAIL
    }

    private final Result result;
    private final int code;
    private final String msg;
    /**
     * Stays null unless setLoginInfo runs, which the shown failure paths never call.
     */
    private ThreeLoginInfo loginInfo;

    public LoginResult(Result result, int code, String msg) {
        this.result = result;
        this.code = code;
        this.msg = msg;
    }

    /**
     * Defaults the code to 0 whatever the outcome, so a FAIL built here also reports code 0.
     */
    public LoginResult(Result result, String msg) {
        this(result, 0, msg);
    }

    public Result getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ThreeLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(ThreeLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    /** The credential a third-party login hands back, for the host to exchange with its server. */
    public static class ThreeLoginInfo {
        /**
         * Names the provider; only the field or fields for that provider are set, and the rest
         * stay null.
         */
        private final LoginMode.Mode mode;
        private String zfbAuthCode;
        private String qqAccessToken;
        private String wxCode;
        private String huaweiOpenId;
        private String huaweiIdToken;

        public ThreeLoginInfo(LoginMode.Mode mode) {
            this.mode = mode;
        }

        public LoginMode.Mode getMode() {
            return mode;
        }

        public String getZfbAuthCode() {
            return zfbAuthCode;
        }

        /**
         * Each setter returns this so a credential is built in one chained expression, as in new
         * ThreeLoginInfo(mode).setWxCode(code).
         */
        public ThreeLoginInfo setZfbAuthCode(String zfbAuthCode) {
            this.zfbAuthCode = zfbAuthCode;
            return this;
        }

        public String getQqAccessToken() {
            return qqAccessToken;
        }

        public ThreeLoginInfo setQqAccessToken(String qqAccessToken) {
            this.qqAccessToken = qqAccessToken;
            return this;
        }

        public String getWxCode() {
            return wxCode;
        }

        public ThreeLoginInfo setWxCode(String wxCode) {
            this.wxCode = wxCode;
            return this;
        }

        public String getHuaweiOpenId() {
            return huaweiOpenId;
        }

        public ThreeLoginInfo setHuaweiOpenId(String huaweiOpenId) {
            this.huaweiOpenId = huaweiOpenId;
            return this;
        }

        public String getHuaweiIdToken() {
            return huaweiIdToken;
        }

        public ThreeLoginInfo setHuaweiIdToken(String huaweiIdToken) {
            this.huaweiIdToken = huaweiIdToken;
            return this;
        }
    }
}
