package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for the ad SDK's rewarded video ad: it never fills and never grants a reward.
// Every load ends in the listener's failure callback, isLoaded() is false and show() does
// nothing.
public class RewardedVideoAd {

    // The SDK's "no fill" error code.
    private static final int NO_FILL = 3;

    private RewardedVideoAdListener listener;

    RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void setListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final RewardedVideoAdListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                l.onRewardedVideoAdFailedToLoad(NO_FILL);
                l.onAdFailedToLoad(NO_FILL);
            });
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
