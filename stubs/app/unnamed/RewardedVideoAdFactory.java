package unnamed;

import android.content.Context;

// Stand-in for the ad SDK's entry point for rewarded video: initialize does nothing and each
// getter hands out a rewarded ad that never fills.
public class RewardedVideoAdFactory {

    private RewardedVideoAdFactory() {
    }

    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getInstance(Context context) {
        return new RewardedVideoAd(context);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }

    public static RewardedVideoAd create(Context context) {
        return new RewardedVideoAd(context);
    }
}
