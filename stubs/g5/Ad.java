package g5;

/** Stand-in for the ad mediation layer's ad: holds the listener of its events. */
public class Ad {
    protected InterstitialAd.Listener listener;

    public void setAdListener(InterstitialAd.Listener listener) {
        this.listener = listener;
    }
}
