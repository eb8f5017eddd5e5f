package unnamed;

// Stand-in for the ad SDK's interstitial listener: the same callbacks as AdListener.
public class InterstitialAdListener extends AdListener {
}
