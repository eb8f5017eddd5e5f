/*
 * Shows a finished GIF, whose path arrives in the "videourl" extra, and offers ways to share it.
 * onCreate builds one image/gif ACTION_SEND intent, and every share button reuses it with only the
 * target package changed. Glide loads the file into the image view each time window focus changes.
 * An interstitial ad is created and requested in onCreate, logged to Firebase Analytics at each
 * stage and reloaded after it closes; only the home button shows it. Leaving through back, the
 * home button or the home label clears a temporary image folder and returns RESULT_OK.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;

import java.io.File;

import unnamed.AdBannerLoader;
import unnamed.AdRequest;
import com.bumptech.glide.Glide;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;

@SuppressLint({"SetJavaScriptEnabled", "NewApi", "WrongConstant"})
public class GIFPreview1Activity extends AppCompatActivity {
    File gifFile;
    ImageView gifView;
    Intent shareIntent;
    // Read from the videourl extra; it feeds the share URI and, through gifFile, the Glide load.
    public String gifPath;
    private LinearLayout homeButton;
    private ImageView facebookButton;
    private ImageView whatsappButton;
    private ImageView instagramButton;
    private ImageView skypeButton;
    private ImageView moreShareButton;
    private ImageView chooserButton;
    private TextView homeLabel;
    private TextView creationLabel;
    Handler handler = new Handler();
    boolean fromMain = false;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifpreview1activity);
        analytics = FirebaseAnalytics.getInstance(this);
        setupAds();
        this.gifView = findViewById(R.id.imgGif);
        Intent intent = getIntent();
        this.gifPath = intent.getStringExtra("videourl");
        this.fromMain = intent.getBooleanExtra("isfrommain",  false);
        AdBannerLoader.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));
        new DisplayMetrics();
        getResources().getDisplayMetrics();
        this.gifFile = new File(this.gifPath);
        if (this.gifFile.exists()) {
            this.gifFile.getName();
        }
        this.gifFile = new File(this.gifPath);
        if (!(gifPath == null || gifPath.isEmpty())) {
            this.shareIntent = new Intent(Intent.ACTION_SEND);
            this.shareIntent.setType("image/gif");
            // Adds a text line made of the app name plus a store page address built from this
            // package name.
            this.shareIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(String.valueOf(getResources().getString(R.string.app_name))).append(" Create By : https://play.google.com/store/apps/details?id=").append(getPackageName()).toString());
            Uri imageUri;
            // From API 23 the stream is a FileProvider content URI, which needs this authority and
            // a matching path entry in the provider setup; older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageUri = FileProvider.getUriForFile(this, "com.dorlavia.moviemaker.videoeditor.provider", new File(this.gifPath));
            } else {
                imageUri = Uri.fromFile(new File(this.gifPath));
            }
            this.shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        homeButton = findViewById(R.id.iv_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the ad only if it has already loaded, then finishes the screen through
                // onBackPressed.
                showInterstitial();
                onBackPressed();

            }
        });

        homeLabel = findViewById(R.id.ichome);
        creationLabel = findViewById(R.id.icCreation);

        facebookButton = findViewById(R.id.ivshare1);
        this.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // setPackage changes the one shared intent, so the package from the last tap
                    // stays set for later app shares; the chooser clears it. startActivity throws when
                    // that app is not installed, which leads to the toast.
                    shareIntent.setPackage("com.facebook.katana");
                    GIFPreview1Activity.this.startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(GIFPreview1Activity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Each app button follows the same pattern with its own package name and its own toast
        // when starting fails.
        whatsappButton = findViewById(R.id.ivshare2);
        this.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shareIntent.setPackage("com.whatsapp");
                    GIFPreview1Activity.this.startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(GIFPreview1Activity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        instagramButton =findViewById(R.id.ivshare3);
        this.instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shareIntent.setPackage("com.instagram.android");
                    GIFPreview1Activity.this.startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(GIFPreview1Activity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        skypeButton = findViewById(R.id.ivshare4);
        this.skypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shareIntent.setPackage("com.skype.raider");
                    GIFPreview1Activity.this.startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(GIFPreview1Activity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        moreShareButton = findViewById(R.id.ivshare5);
        // This button's handler is empty, so tapping it does nothing.
        this.moreShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        chooserButton = findViewById(R.id.ivshare6);
        this.chooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIntent.setPackage(null);
                // createChooser wraps the intent so the system asks which app to use every time.
                startActivity(Intent.createChooser(shareIntent, "Share GIF using"));
            }
        });

        creationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes with RESULT_OK but leaves in place the temporary folder that
                // onBackPressed deletes.
                setResult(RESULT_OK);
                finish();
            }
        });
        homeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });
    }

    // Creates the ad object before requesting it, because loadInterstitial skips a null ad.
    private void setupAds() {
        createInterstitial(this);
        loadInterstitial();
    }

    @Override
    public void onBackPressed() {
        // The temporary folder is VideoEditor/TMPIMG under external storage, and it is removed
        // before returning RESULT_OK.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "VideoEditor" + "/" + "TMPIMG/";

        deleteDirectory(new File(path));
        setResult(RESULT_OK);
        finish();

    }

    // Deletes depth first: plain files go directly, subfolders are emptied by recursion, and the
    // folder itself goes last. A path that is not a directory, including one that does not exist,
    // is left alone.
    private void deleteDirectory(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(file, children[i]);
                if (child.isDirectory()) {
                    deleteDirectory(child);
                    child.delete();
                } else {
                    child.delete();
                }
            }
            file.delete();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the keep-screen-on window flag as the activity is destroyed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    // Divides by the system display density and truncates: 1080 px at density 3.0 gives 360 dp,
    // and 1000 px gives 333.
    public static int pxToDp(int px) {
        return (int) (((float) px) / Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        pxToDp(displaymetrics.widthPixels);
        int halfHeightDp = pxToDp(displaymetrics.heightPixels) / 2;
        Glide.with((Activity) this).load("file://" + this.gifFile.getAbsolutePath()).into(GIFPreview1Activity.this.gifView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Admob code
     */

    private void createInterstitial(Context context) {
        // The ad unit id comes from the config held by Splash_Activity, which has to be set before
        // this screen creates the ad.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded", params);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Requests a fresh ad after one closes, so a later home tap can show it.
                loadInterstitial();
            }

        });

    }

    private void loadInterstitial() {
        // Load the ad if it isn't loaded yet.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            // Each request is logged with the ad unit id under AdMobInterLoading before it starts.
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", params);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // Show the ad if it's ready.

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // If no ad has loaded, nothing happens here, and the home button simply leaves the
            // screen.
            Bundle params = new Bundle();
            params.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", params);
            interstitialAd.show();
        }

    }
}
