package h6;

/**
 * Stand-in for the ad mediation layer's splash settings: whether the splash ad shows again on
 * return to the foreground. No by default; a caller (a test) sets it.
 */
public class SplashSettings {
    private static final SplashSettings instance = new SplashSettings();
    private boolean showSplashAgain;

    public static SplashSettings getInstance() {
        return instance;
    }

    public void setShowSplashAgain(boolean showSplashAgain) {
        this.showSplashAgain = showSplashAgain;
    }

    public boolean shouldShowSplashAgain() {
        return showSplashAgain;
    }
}
