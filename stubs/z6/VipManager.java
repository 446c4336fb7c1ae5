package z6;

import android.content.Context;

/**
 * Stand-in for the account and VIP service (sign-in and billing are not rebuilt): not VIP, not
 * logged in, no CMCC support by default. Only a caller's own call (a test's) changes that.
 */
public class VipManager {
    public static class UserInfo {
        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    private static final VipManager instance = new VipManager();
    private final UserInfo userInfo = new UserInfo();
    private boolean vip;
    private boolean login;
    private boolean cmccSupported;
    private boolean canOpenVip = true;

    public static VipManager getInstance() {
        return instance;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isLogin(Context context) {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isCmccSupported() {
        return cmccSupported;
    }

    public void setCmccSupported(boolean cmccSupported) {
        this.cmccSupported = cmccSupported;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean canOpenVip(Context context) {
        return canOpenVip;
    }

    public void setCanOpenVip(boolean canOpenVip) {
        this.canOpenVip = canOpenVip;
    }
}
