package g5;

/**
 * Stand-in for the ad mediation layer's interstitial: "shown" once loaded; a caller (a test)
 * closes it or makes it fail, which reports to the listener.
 */
public class InterstitialAd extends Ad {
    public interface Listener {
        void onAdShown();

        void onAdClosed();

        void onAdClicked();

        void onAdError(String errorMsg);
    }

    private static InterstitialAd lastShown;
    private final String placement;
    private String adSource;

    public InterstitialAd(String placement) {
        this.placement = placement;
    }

    public static InterstitialAd getLastShown() {
        return lastShown;
    }

    public String getPlacement() {
        return placement;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void show() {
        lastShown = this;
        if (listener != null) {
            listener.onAdShown();
        }
    }

    public void close() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void fail(String errorMsg) {
        if (listener != null) {
            listener.onAdError(errorMsg);
        }
    }
}
