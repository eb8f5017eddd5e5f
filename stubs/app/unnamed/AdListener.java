package unnamed;

// Stand-in for the ad SDK's ad listener: callbacks that do nothing unless overridden.
// The stand-in ads only ever call onAdFailedToLoad.
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
