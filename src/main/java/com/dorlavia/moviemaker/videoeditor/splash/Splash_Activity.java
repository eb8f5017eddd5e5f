/*
 * Shows a full-screen splash and decides when to leave it, and whether an interstitial ad goes
 * with leaving. initFirebase registers a listener on the "users" child. When data arrives it
 * replaces the static config, initializes rewarded ads with the config's app id, builds the
 * interstitial with its ad unit and requests an ad. When that ad loads, a 2-second delay leads to
 * MainActivity, or to IntroActivity on first launch, with the ad shown as the splash finishes.
 * navigateAfterDelay is the ad-free route to the same choice, and onDestroy removes the listener.
 */
package com.dorlavia.moviemaker.videoeditor.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.eyalbira.loadingdots.LoadingDots;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.activity.IntroActivity;
import com.dorlavia.moviemaker.videoeditor.activity.MainActivity;

import unnamed.AdBannerLoader;
import unnamed.AdRequest;
import unnamed.AdmobConfig;
import unnamed.DatabaseError;
import unnamed.DatabaseReference;
import unnamed.DataSnapshot;
import unnamed.FirebaseDatabase;
import unnamed.FirstLaunchPreferences;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;
import unnamed.ProcessUtils;
import unnamed.RewardedVideoAdFactory;
import unnamed.ValueEventListener;

public class Splash_Activity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    FirstLaunchPreferences preferences;
    /**
     * Static and replaced wholesale on each data event, so after this activity ends it holds the
     * last values loaded; before any load it is a default AdmobConfig.
     */
    public static AdmobConfig config = new AdmobConfig();
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;
    /**
     * Kept so onDestroy can unregister this same listener from the "users" child.
     */
    private ValueEventListener usersListener;

    private FirebaseAnalytics analytics;
    LoadingDots loadingDots;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ProcessUtils.init(Splash_Activity.this);
        setContentView(R.layout.activity_splash);
        preferences = new FirstLaunchPreferences(this);
        loadingDots = findViewById(R.id.dots);
        initFirebase();

        // When offline the splash leaves on a fixed 2-second timer. When online, leaving depends on
        // the interstitial's callbacks, or on the same timer if the "users" read has no data or fails.
        if (!AdBannerLoader.isNetworkAvailable(Splash_Activity.this)) {
            navigateAfterDelay();
        }




    }

    private void initFirebase() {
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();
        analytics = FirebaseAnalytics.getInstance(this);

        // The listener stays registered until onDestroy removes it.
        databaseReference.child("users").addValueEventListener(usersListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // With data, leaving waits on the interstitial; the order matters, because
                // loadAdRequest does nothing until setupInterstitial has created the ad.
                if (dataSnapshot.exists()) {
                    config = dataSnapshot.getValue(AdmobConfig.class);
                    RewardedVideoAdFactory.initialize(Splash_Activity.this, config.getAdmobAppId());
                    setupInterstitial(Splash_Activity.this);
                    loadAdRequest();
                } else {
                    navigateAfterDelay();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                navigateAfterDelay();
            }
        });

    }


    /**
     * Only onAdFailedToLoad and onAdLoaded add behavior; the other overrides just call the
     * superclass.
     */
    private void setupInterstitial(Context context) {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                Log.e("print", "onAdFailedToLoad: "+errorCode );
                // This fallback is the only way out after a failed ad, since back is ignored on
                // the splash.
                navigateAfterDelay();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Waits 2000 ms like the ad-free route, then starts the next screen and shows the
                // ad before finishing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDots.stopAnimation();
                        if (!preferences.isFirstTimeLaunch()) {
                            startActivity(new Intent(Splash_Activity.this, MainActivity.class));
                            showInterstitial();
                            finish();
                        } else {
                            startActivity(new Intent(Splash_Activity.this, IntroActivity.class));
                            showInterstitial();
                            finish();
                        }
                    }
                }, 2000);
            }
        });
    }

    private void loadAdRequest() {
        // Guarded because interstitialAd stays null until setupInterstitial runs.
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
       }
    }

    private void navigateAfterDelay() {
        // After 2000 ms, stops the dots and starts MainActivity, or IntroActivity when
        // isFirstTimeLaunch is true; finish keeps the splash off the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDots.stopAnimation();
                if (!preferences.isFirstTimeLaunch()) {
                    startActivity(new Intent(Splash_Activity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(Splash_Activity.this, IntroActivity.class));
                }
                finish();
            }
        }, 2000);
    }

    private void showInterstitial() {
        // Shows only a loaded ad, so a call made before loading completes does nothing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Empty, so back cannot leave the splash early; only the timed routes close it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // The null checks cover an activity destroyed before initFirebase assigned these fields.
        if (usersListener != null && databaseReference != null) {
            databaseReference.child("users").removeEventListener(usersListener);
        }
        super.onDestroy();
    }


}
