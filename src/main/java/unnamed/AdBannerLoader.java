/*
 * Checks connectivity and loads an ad banner into a container, in either a standard or a large
 * size. Each loader builds an ad view with the banner unit id from the splash screen's static
 * config and starts the request. It then empties the container at once. The ad view is added only
 * when onAdLoaded fires, so the container stays empty if loading never succeeds. With a null
 * container the ad still loads but is never attached.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;

public class AdBannerLoader {


    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or when the active one is not connected.
        return network != null && network.isConnected();
    }

    public static void loadBannerAd(Context context, FrameLayout frameLayout) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        // Reads the unit id from the static config on Splash_Activity at call time.
        adView.setAdUnitId(Splash_Activity.config.getAdmobBanner());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clears the container again before adding, so only this ad view ends up inside
                // it.
                if (frameLayout != null) {
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Clears old content right away; the new ad replaces it only after loading.
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    /**
     * Same flow as loadBannerAd; only the LARGE_BANNER size differs.
     */
    public static void loadLargeBannerAd(Context context, FrameLayout frameLayout) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(Splash_Activity.config.getAdmobBanner());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (frameLayout != null) {
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }


}
