package unnamed;

// Stand-in for the ad SDK's rewarded-video listener: callbacks that do nothing unless
// overridden. Callers override it under two sets of names (onRewardedVideoAd... and onAd...);
// the stand-in ad only ever calls the two failure callbacks, never onRewarded.
public abstract class RewardedVideoAdListener {

    public void onRewardedVideoAdLoaded() {
    }

    public void onRewardedVideoAdOpened() {
    }

    public void onRewardedVideoStarted() {
    }

    public void onRewardedVideoAdClosed() {
    }

    public void onRewarded(RewardItem item) {
    }

    public void onRewardedVideoAdLeftApplication() {
    }

    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    public void onRewardedVideoCompleted() {
    }

    public void onRewardedVideoAdCompleted() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onVideoStarted() {
    }

    public void onAdClosed() {
    }

    public void onLeftApplication() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onVideoCompleted() {
    }
}
