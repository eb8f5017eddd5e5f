/*
 * Plays back a finished video that arrives as the launching intent's data URI, lets the user pause
 * and scrub it, and passes it to other apps through ACTION_SEND intents. onCreate wires views and
 * listeners, loads a banner and an interstitial ad, reads audio metadata, prepares the player,
 * schedules a rate prompt after two seconds and clears a temporary image folder on external
 * storage. Playback callbacks drive the display: onStarted starts a 100 ms handler loop that
 * refreshes the time labels and seek bar, while pausing, completion and seek-bar touches remove
 * it. A single handler carries both the loop and the delayed prompt, and onDestroy clears both.
 * Leaving through back, home or creation deletes the temporary folder again and returns RESULT_OK.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.MyVideoView;

import java.io.File;

import unnamed.AdBannerLoader;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MyVideoView.PlayPauseListener {
    private FirebaseAnalytics analytics;
    TextView homeButton;
    TextView creationButton;
    private Long elapsedTime = 0l;
    private LinearLayout backButton;
    private MyVideoView videoView;
    private TextView currentTimeText;
    /**
     * Set true by the completion listener and false when a click restarts playback; the progress
     * runnable stops rescheduling itself while it is true.
     */
    private boolean isCompleted;
    /**
     * Last playback position in milliseconds, written by each progress tick and again when the
     * user releases the seek bar.
     */
    private int currentPosition;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView durationText;

    private ImageView facebookButton;
    private ImageView whatsAppButton;
    private ImageView instagramButton;
    private ImageView skypeButton;
    private ImageView shareButton5;
    private ImageView chooserButton;
    private String videoPath;
    private String videoMetadata;
    private Uri intentUri;
    private Uri videoUri;

    private Dialog rateDialog;
    private SharedPreferences preferences;
    private int adCounter = 0;
    /**
     * Overwritten with the stored "isRated" preference when showRateDialog runs; each new activity
     * instance starts with false.
     */
    private boolean rated = false;

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread and may touch views directly.
     */
    private Handler handler = new Handler();
    // Refreshes the time labels and seek bar every 100 ms while the video plays
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            // Checking the flag lets the loop end by itself once playback completes, instead of
            // depending only on callback removal.
            if (!ShareActivity.this.isCompleted) {
                ShareActivity.this.currentPosition = ShareActivity.this.videoView.getCurrentPosition();
                ShareActivity.this.elapsedTime = ShareActivity.this.elapsedTime + 100;
                ShareActivity.this.currentTimeText.setText(ShareActivity.this.formatTime((long) ShareActivity.this.videoView.getCurrentPosition()));
                ShareActivity.this.durationText.setText(ShareActivity.this.formatTime((long) ShareActivity.this.videoView.getDuration()));
                // Progress is in milliseconds, matching the seek bar maximum that onPrepared
                // derives from the duration in milliseconds.
                ShareActivity.this.seekBar.setProgress(ShareActivity.this.currentPosition);
                ShareActivity.this.handler.postDelayed(this, 100);
            }
        }
    };

    private InterstitialAd interstitialAd;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        this.backButton = (LinearLayout) findViewById(R.id.iv_home);
        AdBannerLoader.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));
        analytics = FirebaseAnalytics.getInstance(this);

        // Runs after analytics is assigned, because requesting the interstitial logs an event
        // through it.
        setupAds();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (rated) {
            adCounter++;
            Log.e("print", "onCreate++: " + adCounter++);
        }
        if (adCounter == 5) {
            rated = false;
            adCounter = 0;
            Log.e("print", "onCreate: " + adCounter);
        }
        Log.e("print", "onCreate: " + rated);

        // The data URI is the video source; videoPath is its string form, used by the metadata
        // retriever and by the share intents.
        this.intentUri = getIntent().getData();
        this.videoUri = this.intentUri;
        this.videoPath = this.videoUri + "";

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the interstitial only if one has already loaded, then leaves through
                // onBackPressed so the temporary folder is still removed.
                showInterstitialAd();
                onBackPressed();
            }
        });
        this.videoView = (MyVideoView) findViewById(R.id.videoView);
        this.currentTimeText = (TextView) findViewById(R.id.tvDuration1);
        this.durationText = (TextView) findViewById(R.id.tvDuration);
        this.homeButton = (TextView) findViewById(R.id.ichome);
        this.creationButton = (TextView) findViewById(R.id.icCreation);

        this.playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);

        this.seekBar = (SeekBar) findViewById(R.id.sbVideo);

        this.facebookButton = (ImageView) findViewById(R.id.ivshare1);
        this.facebookButton.setOnClickListener(this);
        this.whatsAppButton = (ImageView) findViewById(R.id.ivshare2);
        this.whatsAppButton.setOnClickListener(this);
        this.instagramButton = (ImageView) findViewById(R.id.ivshare3);
        this.instagramButton.setOnClickListener(this);
        this.skypeButton = (ImageView) findViewById(R.id.ivshare4);
        this.skypeButton.setOnClickListener(this);
        this.shareButton5 = (ImageView) findViewById(R.id.ivshare5);
        this.shareButton5.setOnClickListener(this);
        this.chooserButton = (ImageView) findViewById(R.id.ivshare6);
        this.chooserButton.setOnClickListener(this);

        // Reads whether the video has an audio track into videoMetadata; if the retriever cannot
        // open the source, the exception is swallowed and the field stays null.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(this.videoPath);
            this.videoMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            mediaMetadataRetriever.release();
        } catch (Exception e) {
        }

        setupVideoPlayer();

        this.creationButton.setOnClickListener(this);
        this.homeButton.setOnClickListener(this);

        // Shows the rate prompt two seconds after the screen is created, unless it is destroyed
        // first.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRateDialog();

            }
        }, 2000);

        // Clears the TMPIMG working folder under external storage each time this screen is
        // created.
        String file_path =  Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/VideoEditor/TMPIMG/";
        deleteFolder(new File(file_path));
    }

    @Override
    public void onBackPressed() {

        String file_path =  Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/VideoEditor/TMPIMG/";
        // Same cleanup as on creation, then RESULT_OK tells the calling activity the user left
        // normally before this one finishes.
        deleteFolder(new File(file_path));
        setResult(RESULT_OK);
        finish();
    }


    /**
     * The listener is attached before the first request so that load events from that request are
     * logged.
     */
    private void setupAds() {
        initInterstitialAd(this);
        requestInterstitialAd();
    }


    /**
     * Depth-first deletion: contents are removed before their directory, since File.delete fails
     * on a non-empty directory. A plain file or a missing path is left untouched.
     */
    private void deleteFolder(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                File childFile = new File(file, children[i]);
                if (childFile.isDirectory()) {
                    deleteFolder(childFile);
                    childFile.delete();
                } else {
                    childFile.delete();
                }
            }
            file.delete();
        }
    }


    private void setupVideoPlayer() {
        this.videoView.setVideoURI(this.videoUri);
        this.videoView.setOnPlayPauseListner(this);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    // Positions playback 100 ms into the clip before it starts.
                    mediaPlayer.seekTo(100);
                    int duration = mediaPlayer.getDuration();
                    // The seek bar range runs in milliseconds, 500 ms short of the end; a 10,000
                    // ms clip gives a maximum of 9,500.
                    ShareActivity.this.seekBar.setMax(duration - 500);
                    ShareActivity.this.calculateSeekPosition(mediaPlayer.getDuration(), mediaPlayer.getDuration());
                    ShareActivity.this.currentTimeText.setText(ShareActivity.this.formatTime((long) mediaPlayer.getCurrentPosition()));
                    ShareActivity.this.durationText.setText(ShareActivity.this.formatTime((long) mediaPlayer.getDuration()));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Marks completion, stops the progress loop, shows the full duration in both
                // labels and fades the play button back in.
                ShareActivity.this.isCompleted = true;
                ShareActivity.this.handler.removeCallbacks(ShareActivity.this.progressRunnable);
                ShareActivity.this.currentTimeText.setText(ShareActivity.this.formatTime((long) mediaPlayer.getDuration()));
                ShareActivity.this.durationText.setText(ShareActivity.this.formatTime((long) mediaPlayer.getDuration()));
                if (!(ShareActivity.this.handler == null || ShareActivity.this.progressRunnable == null)) {
                    ShareActivity.this.handler.removeCallbacks(ShareActivity.this.progressRunnable);
                }
                // Fades from transparent to opaque over 500 ms; fillAfter keeps the final alpha
                // once the animation ends.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                ShareActivity.this.playPauseButton.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                        ShareActivity.this.playPauseButton.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * Pauses the video whenever the activity leaves the foreground and sets the button image to
     * ivpause.
     */
    public void onPause() {
        super.onPause();
        this.videoView.pause();
        this.playPauseButton.setImageResource(R.drawable.ivpause);
    }

    @Override
    public void onPaused() {
        if (!(this.handler == null || this.progressRunnable == null)) {
            this.handler.removeCallbacks(this.progressRunnable);
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        this.playPauseButton.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                ShareActivity.this.playPauseButton.setVisibility(View.VISIBLE);
                ShareActivity.this.playPauseButton.setImageResource(R.drawable.ivpause);
            }
        });
    }

    @Override
    public void onStarted() {
        startProgressUpdates();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        this.playPauseButton.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                ShareActivity.this.playPauseButton.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                ShareActivity.this.playPauseButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Removing before posting leaves at most one pending tick, so repeated starts never run two
     * loops side by side.
     */
    public void startProgressUpdates() {
        try {
            this.handler.removeCallbacks(this.progressRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.handler.postDelayed(this.progressRunnable, 100);
    }

    /**
     * Rebuilt on each click while videoPath is non-empty and reused by the share branches below.
     */
    Intent shareIntent;

    public void onClick(View view) {

        // A fresh send intent is built on every click, including play/pause clicks that never use
        // it.
        if (this.videoPath != null && !this.videoPath.isEmpty()) {
              shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");

            // The extra text carries the app name and a store listing address built from this
            // package's name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : " + "https://play.google.com/store/apps/details?id=" + getPackageName());

            // From API 23 (M) on, the file is shared as a content URI through FileProvider, whose
            // authority string must match a declared provider; older versions pass a plain file
            // URI.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? FileProvider.getUriForFile(this, "com.dorlavia.moviemaker.videoeditor.provider", new File(videoPath)) : Uri.fromFile(new File(videoPath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        switch (view.getId()) {
            case R.id.ivshare1:
                // Each targeted share pins the intent to one app package; if that app is absent,
                // startActivity throws and the catch shows a toast instead.
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivshare2:
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivshare3:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivshare4:
                try {
                    shareIntent.setPackage("com.skype.raider");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Skype doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivshare6:

               Intent chooser= Intent.createChooser(shareIntent,"Share Video using");
                this.startActivity(chooser);
                break;

            // Creation and home both leave through onBackPressed, so cleanup and the result code
            // are the same as for back.
            case R.id.icCreation:
                onBackPressed();
                break;
            case R.id.ichome:
                onBackPressed();
                break;
            case R.id.ivPlayPause:
            // The button, the overlay view and the video itself all toggle playback; starting
            // clears isCompleted so the progress loop keeps itself going again after a replay.
            case R.id.list_item_video_clicker:
            case R.id.videoView:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                } else {
                    this.videoView.start();
                    this.isCompleted = false;
                }
                break;
        }
    }

    /**
     * The loop is stopped while dragging so that polled positions do not overwrite the thumb.
     */
    public void onStartTrackingTouch(SeekBar bar) {
        this.handler.removeCallbacks(this.progressRunnable);
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    /**
     * On release the video seeks to the thumb position in milliseconds; the loop restarts only if
     * playing, so a paused video stays paused at the new spot.
     */
    public void onStopTrackingTouch(SeekBar bar) {
        this.handler.removeCallbacks(this.progressRunnable);
        this.currentPosition = calculateSeekPosition(bar.getProgress(), this.videoView.getDuration());
        this.videoView.seekTo(bar.getProgress());
        if (this.videoView.isPlaying()) {
            startProgressUpdates();
        }
    }

    /**
     * Treats progress as a percentage of the duration in whole seconds, then returns milliseconds:
     * progress 50 with 10,500 ms gives 10 whole seconds, 0.5 × 10 = 5, so 5,000.
     */
    public int calculateSeekPosition(int progress, int duration) {
        return ((int) ((((double) progress) / 100.0d) * ((double) (duration / 1000)))) * 1000;
    }

    public void onDestroy() {
        // Playback stops and pending ticks and the rate prompt are removed before destruction, so
        // neither runs against the destroyed view.
        this.videoView.stopPlayback();
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Below one second the result is "00:00"; otherwise mm:ss, with an hours field only when the
     * time reaches an hour. 65,400 ms is 65 s, giving "01:05"; 3,725,000 ms is 3,725 s, giving 1
     * hour, 2 minutes, 5 seconds, so "01:02:05".
     */
    @SuppressLint({"DefaultLocale"})
    public String formatTime(long millis) {
        if (millis < 1000) {
            return String.format("%02d:%02d", new Object[]{Integer.valueOf(0), Integer.valueOf(0)});
        }
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long hourSeconds = 3600 * hours;
        // Subtracts whole hours and whole minutes from the total, which equals totalSeconds % 60.
        long seconds = totalSeconds - (hourSeconds + (((totalSeconds - hourSeconds) / 60) * 60));
        if (hours == 0) {
            return String.format("%02d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)});
        }
        return String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)});
    }


    /**
     * Loads "isRated" from default preferences and builds the prompt only when it is false, as a
     * title-less, translucent, cancellable dialog.
     */
    private void showRateDialog() {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(ShareActivity.this);
        rated = preferences.getBoolean("isRated", false);
        if (!rated) {
            rateDialog = new Dialog(ShareActivity.this, android.R.style.Theme_Translucent);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.dailog_rate);
            rateDialog.setCancelable(true);
            ((TextView) rateDialog.findViewById(R.id.rt_d)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.content.SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isRated", true);
                    editor.apply();
                    adCounter = 0;
                    openPlayStore();
                    rateDialog.cancel();
                }
            });
            ((TextView) rateDialog.findViewById(R.id.later)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.content.SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isRated", false);
                    editor.apply();
                    rateDialog.cancel();

                }
            });
            ((TextView) rateDialog.findViewById(R.id.never)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.content.SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isRated", true);
                    editor.apply();
                    rateDialog.cancel();
                }
            });
            rateDialog.show();
        }
    }
    /**
     * Opens the store page for this package through the market: scheme; if no installed app
     * handles that scheme, a toast is shown instead.
     */
    public void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * The ad unit id comes from the static config on Splash_Activity; a load logs an analytics
     * event, and closing an ad requests the next one so another is ready for a later back press.
     */
    private void initInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                Bundle mBundle = new Bundle();
                mBundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded", mBundle);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                requestInterstitialAd();
            }
        });
    }

    /**
     * Loads only when no ad is already loaded, logging a loading event before the request.
     */
    private void requestInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {

            Bundle mBundle = new Bundle();
            mBundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", mBundle);

            interstitialAd.loadAd(new AdRequest.Builder()
                    .build());
        }
    }

    /**
     * Shows only a loaded ad; otherwise the caller continues without one.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Bundle mBundle = new Bundle();
            mBundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", mBundle);
            interstitialAd.show();
        }
    }
}
