/*
 * Plays back one rendered video whose file path arrives in the launching intent's "song" extra,
 * with a seek bar, elapsed and total time labels and a play/pause toggle, and shares that same
 * file to chosen apps or through a system chooser. The VideoView's prepared callback fixes the
 * duration and seek bar range, and a Runnable reposted on the activity's Handler every 200 ms
 * copies the playback position into the bar and elapsed label until it is removed on pause,
 * completion or reaching the end. The isPlaying flag is inverted by the play button and the
 * completion listener and decides whether the next tap pauses or resumes. Leaving through the
 * home, creation or back actions deletes a temporary image folder on external storage and finishes
 * with RESULT_OK. An interstitial ad is loaded at start, reloaded after each close and shown only
 * from the back layout tap, with an analytics event logged at each stage.
 */
package com.dorlavia.moviemaker.videoeditor.tovideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.AdBannerLoader;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;

@SuppressLint("WrongConstant")
public class VideoPlayer extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Total length in milliseconds, copied from the VideoView once it is prepared; it stays 0
     * until then, and the progress loop compares the current position against it to detect the
     * end.
     */
    int duration = 0;
    Bundle extras;
    ImageView facebookShareButton;
    ImageView gmailShareButton;
    ImageView genericShareButton;
    private FirebaseAnalytics analytics;
    ImageView instagramShareButton;
    private InterstitialAd interstitialAd;
    LinearLayout backLayout;
    Handler handler = new Handler();
    Intent shareIntent;
    /**
     * Tracks the state the play button shows rather than asking the VideoView; the click handler
     * and the completion listener each invert it, so it must flip exactly once per start or stop.
     */
    boolean isPlaying = false;
    ImageView playButton;
    SeekBar seekBar;
    TextView currentTimeText;
    /**
     * Replaced by the "song" extra when extras exist, which can set it to null if that key is
     * absent; the share code checks for both null and empty.
     */
    String videoPath = "";
    TextView durationText;
    TextView homeButton;
    TextView creationButton;
    ImageView skypeShareButton;
    VideoView videoView;
    ImageView whatsappShareButton;
    /**
     * Both end up holding the same MediaStore content URI found by lookupVideoUri, and stay null
     * when no indexed video matches the path.
     */
    Uri selectedVideoUri;
    Uri videoUri;

    class MyPlayerTime implements Runnable {
        MyPlayerTime() {
        }

        public void run() {
            // While playing, the bar and label follow the position and the task reposts itself;
            // e.g. with duration 5000 and position 4980 it is simply scheduled again 200 ms later.
            if (VideoPlayer.this.videoView.isPlaying()) {
                int pos = VideoPlayer.this.videoView.getCurrentPosition();
                VideoPlayer.this.seekBar.setProgress(pos);
                try {
                    VideoPlayer.this.currentTimeText.setText(VideoPlayer.formatTime((long) pos));
                } catch (android.net.ParseException e) {
                    e.printStackTrace();
                }
                // Fires only when the reported position equals the duration exactly; otherwise the
                // loop ends through the not-playing branch below or the completion listener.
                if (pos == VideoPlayer.this.duration) {
                    VideoPlayer.this.seekBar.setProgress(0);
                    VideoPlayer.this.currentTimeText.setText("00:00");
                    VideoPlayer.this.handler.removeCallbacks(VideoPlayer.this.progressUpdater);
                    return;
                }
                VideoPlayer.this.handler.postDelayed(VideoPlayer.this.progressUpdater, 200);
                return;
            }
            // When playback has stopped by the time this tick runs, the bar and elapsed label are
            // pinned to the full duration and no further tick is scheduled.
            VideoPlayer.this.seekBar.setProgress(VideoPlayer.this.duration);
            try {
                VideoPlayer.this.currentTimeText.setText(VideoPlayer.formatTime((long) VideoPlayer.this.duration));
            } catch (android.net.ParseException e2) {
                e2.printStackTrace();
            }
            VideoPlayer.this.handler.removeCallbacks(VideoPlayer.this.progressUpdater);
        }
    }

    class MyOnError implements MediaPlayer.OnErrorListener {
        MyOnError() {
        }

        /**
         * Returning true marks the error as handled, so the VideoView shows no dialog of its own
         * and the completion listener is not called for it.
         */
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(VideoPlayer.this.getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    class MyOnPrepared implements MediaPlayer.OnPreparedListener {
        MyOnPrepared() {
        }

        public void onPrepared(MediaPlayer arg0) {
            VideoPlayer.this.duration = VideoPlayer.this.videoView.getDuration();
            // Setting the maximum in milliseconds makes every progress value a direct position, so
            // drags and resumes can pass it straight to seekTo.
            VideoPlayer.this.seekBar.setMax(VideoPlayer.this.duration);
            VideoPlayer.this.currentTimeText.setText("00:00");
            try {
                VideoPlayer.this.durationText.setText(VideoPlayer.formatTime((long) VideoPlayer.this.duration));
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            }
        }
    }

    class MyOnComplete implements MediaPlayer.OnCompletionListener {
        MyOnComplete() {
        }

        public void onCompletion(MediaPlayer mp) {
            VideoPlayer.this.videoView.setVisibility(View.VISIBLE);
            VideoPlayer.this.playButton.setBackgroundResource(R.drawable.ivplay);
            VideoPlayer.this.videoView.seekTo(0);
            VideoPlayer.this.seekBar.setProgress(0);
            VideoPlayer.this.currentTimeText.setText("00:00");
            VideoPlayer.this.handler.removeCallbacks(VideoPlayer.this.progressUpdater);
            // Playback was running when completion fired, so this inversion leaves the flag false
            // and the next tap starts again from the rewound position.
            VideoPlayer.this.isPlaying = !VideoPlayer.this.isPlaying;
        }
    }

    class MyOnTouch implements View.OnClickListener {
        MyOnTouch() {
        }

        public void onClick(View arg0) {
            if (VideoPlayer.this.isPlaying) {
                try {
                    VideoPlayer.this.videoView.pause();
                    VideoPlayer.this.handler.removeCallbacks(VideoPlayer.this.progressUpdater);
                    VideoPlayer.this.playButton.setBackgroundResource(R.drawable.ivplay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Resuming from the bar's progress honours any drag made while paused; on the
                    // first tap the progress is 0, so playback starts from the beginning.
                    VideoPlayer.this.videoView.seekTo(VideoPlayer.this.seekBar.getProgress());
                    VideoPlayer.this.videoView.start();
                    VideoPlayer.this.handler.postDelayed(VideoPlayer.this.progressUpdater, 200);
                    VideoPlayer.this.videoView.setVisibility(View.VISIBLE);
                    VideoPlayer.this.playButton.setBackgroundResource(R.drawable.ivpause);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Inverted even when an exception was caught above, so after a failed start or pause
            // the flag and the button icon can disagree.
            VideoPlayer.this.isPlaying = !VideoPlayer.this.isPlaying;
        }
    }

    @SuppressLint("NewApi")
    public static String formatTime(long millis) {
        // Whole minutes, then the seconds left over, with milliseconds dropped; e.g. 125000 ms
        // gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not capped, so
        // 3600000 ms prints "60:00".
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))});
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the video; the updater's own setProgress calls arrive with fromUser
        // false, so they cause no seek back into the player.
        if (fromUser) {
            this.videoView.seekTo(progress);
            try {
                this.currentTimeText.setText(formatTime((long) progress));
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidplayer);

        analytics = FirebaseAnalytics.getInstance(this);
        initAds();

        Bundle extras = getIntent().getExtras();
        this.extras = extras;
        if (extras != null) {
            this.videoPath = extras.getString("song");
        }
        AdBannerLoader.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));

        // Any failure of the MediaStore lookup is ignored; the player itself uses the plain file
        // path given to setVideoPath below.
        try {
            lookupVideoUri(this, this.videoPath);
        } catch (Exception e) {
        }
        this.videoView = (VideoView) findViewById(R.id.videoView);
        this.seekBar = (SeekBar) findViewById(R.id.sbVideo);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.currentTimeText = (TextView) findViewById(R.id.left_pointer);
        this.durationText = (TextView) findViewById(R.id.right_pointer);
        this.playButton = (ImageView) findViewById(R.id.btnPlayVideo);
        this.videoView.setVideoPath(this.videoPath);
        // Moves to 100 ms before any playback, while the bar still reads 0.
        this.videoView.seekTo(100);
        this.homeButton = (TextView) findViewById(R.id.ichome);
        this.creationButton = (TextView) findViewById(R.id.icCreation);
        this.creationButton.setOnClickListener(this);
        this.homeButton.setOnClickListener(this);
        this.facebookShareButton = (ImageView) findViewById(R.id.ivshare1);
        this.facebookShareButton.setOnClickListener(this);
        this.whatsappShareButton = (ImageView) findViewById(R.id.ivshare2);
        this.whatsappShareButton.setOnClickListener(this);
        this.instagramShareButton = (ImageView) findViewById(R.id.ivshare3);
        this.instagramShareButton.setOnClickListener(this);
        this.gmailShareButton = (ImageView) findViewById(R.id.ivshare4);
        this.gmailShareButton.setOnClickListener(this);
        this.skypeShareButton = (ImageView) findViewById(R.id.ivshare5);
        this.skypeShareButton.setOnClickListener(this);
        this.genericShareButton = (ImageView) findViewById(R.id.ivshare6);
        this.genericShareButton.setOnClickListener(this);
        this.backLayout = (LinearLayout) findViewById(R.id.iv_home);
        // Shows the interstitial only if one is already loaded, then leaves through onBackPressed
        // either way.
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialAd();
                onBackPressed();
            }
        });
        this.videoView.setOnErrorListener(new MyOnError());
        this.videoView.setOnPreparedListener(new MyOnPrepared());
        this.videoView.setOnCompletionListener(new MyOnComplete());
        this.playButton.setOnClickListener(new MyOnTouch());
    }

    /**
     * One shared instance, so removeCallbacks with this reference cancels whatever tick is still
     * pending on the handler.
     */
    Runnable progressUpdater = new MyPlayerTime();

    public void lookupVideoUri(Context context, String filePath) {
        // Matches any MediaStore video whose data path contains filePath. Newest _id comes first,
        // so the most recently indexed match wins.
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added", "album"}, "_data  like ?", new String[]{"%" + filePath + "%"}, " _id DESC");
        // Only the first row, the highest _id, is used; with no match both URI fields keep their
        // previous values. The cursor comes from managedQuery, so the activity owns its lifecycle
        // and it is not closed here.
        if (cursor.moveToFirst()) {
            try {
                this.selectedVideoUri = this.videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getVideoId(cursor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getVideoId(Cursor cursor) {
        // getColumnIndexOrThrow raises IllegalArgumentException if the _id column is absent; the
        // caller's try block catches it.
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    public void onClick(View v) {
        // The share intent is rebuilt on every click, navigation buttons included, but only when a
        // path is present; otherwise the previous intent, or null, is used below.
        if (!(this.videoPath == null || this.videoPath.isEmpty())) {
            this.shareIntent = new Intent(Intent.ACTION_SEND);
            this.shareIntent.setType("video/*");
            this.shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
            Uri uri = null;
            // From API 23 the file is exposed as a content URI through the app's FileProvider
            // authority, which must match the provider declared in the manifest; older versions
            // pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(this, "com.dorlavia.moviemaker.videoeditor.provider", new File(this.videoPath));
            } else {
                uri = Uri.fromFile(new File(this.videoPath));
            }
            this.shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        switch (v.getId()) {
            case R.id.ichome:
                onBackPressed();
                return;
            case R.id.icCreation:
                onBackPressed();
                return;
            case R.id.ivshare1:
                // Each targeted share pins the intent to a single package; if no matching app is
                // installed startActivity throws ActivityNotFoundException, which is turned into a
                // toast.
                try {
                    this.shareIntent.setPackage("com.facebook.katana");
                    startActivity(this.shareIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivshare2:
                try {
                    this.shareIntent.setPackage("com.whatsapp");
                    startActivity(this.shareIntent);
                    return;
                } catch (Exception e2) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivshare3:
                try {
                    this.shareIntent.setPackage("com.instagram.android");
                    startActivity(this.shareIntent);
                    return;
                } catch (Exception e3) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivshare4:
                try {
                    this.shareIntent.setPackage("com.skype.raider");
                    startActivity(this.shareIntent);
                    return;
                } catch (Exception e4) {
                    Toast.makeText(this, "Gmail doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivshare5:
                try {
                    this.shareIntent.setPackage("com.skype.raider");
                    startActivity(this.shareIntent);
                    return;
                } catch (Exception e5) {
                    Toast.makeText(this, "Skype doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivshare6:
                startActivity(Intent.createChooser(this.shareIntent, "Share Image using"));
                return;
            default:
                return;
        }
    }

    public void onBackPressed() {
        // Clean up temporary images before leaving
        deleteRecursively(new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/VideoEditor/TMPIMG/").toString()));
        // Tells the launching activity the player closed normally before it finishes.
        setResult(RESULT_OK);
        finish();
    }

    private void initAds() {
        // Creation must come first, because loadInterstitialAd does nothing while the ad instance
        // is null.
        initInterstitialAd(this);
        loadInterstitialAd();
    }

    private void deleteRecursively(File path) {
        // Works depth first, because File.delete fails on a directory that still has entries; a
        // path that is missing or is a plain file is left untouched.
        if (path.isDirectory()) {
            String[] anOldDirFiles = path.list();
            for (int i = 0; i < anOldDirFiles.length; i++) {
                File childFile = new File(path, anOldDirFiles[i]);
                if (childFile.isDirectory()) {
                    deleteRecursively(childFile);
                    childFile.delete();
                } else {
                    childFile.delete();
                }
            }
            path.delete();
        }
    }

    //中插广告的 initInterstitialAd 初始化插屏广告实例
    private void initInterstitialAd(Context context) {
        // 创建插屏广告实例
        interstitialAd = new InterstitialAd(context);   //提供了一个context传递给插屏广告构造函数
        // 设置要请求广告的广告位ID
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        // 设置广告事件监听器
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                // Logs a load event tagged with the configured ad unit id so loads can be compared
                // with the loading and show events.
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded", bundle);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();//加载了广告，当广告关闭时调用该方法在加载一次广告
            }
        });
    }

    //中插广告的 loadInterstitialAd 加载插屏广告
    private void loadInterstitialAd() {
        // 判断插屏广告对象不为空并且没有被加载过
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            // The loading event is logged only when a request is actually issued, not when an ad
            // is already waiting.
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", bundle);

            // 加载广告
            interstitialAd.loadAd(new AdRequest.Builder().build());

        }
    }


    //中插广告的 showInterstitialAd 展示插屏广告
    private void showInterstitialAd() {
        // 判断插屏广告对象不为空并且已经被加载过
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // When no ad is loaded yet, nothing is shown and the caller continues straight on to
            // leave the screen.
            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", bundle);
            // 展示插屏广告
            interstitialAd.show();
        }
    }
}
