package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the ad SDK's interstitial ad: it never fills. Every load ends in
// onAdFailedToLoad, isLoaded() is false and show() does nothing.
public class InterstitialAd {

    // The SDK's "no fill" error code.
    private static final int NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(NO_FILL));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
