/*
 * Plays one audio file named by the "song" extra on a full screen with a play button, a seek bar
 * and time labels. It shares the file either through the chooser or straight to one of four fixed
 * app packages, and shows banner and interstitial ads. onCreate sets up analytics and the
 * interstitial, asks the media scanner to index the path, looks up its MediaStore row and loads
 * the banner. It then builds a prepared MediaPlayer and wires the listeners; a null player ends
 * the activity with a toast. isPlaying, the handler and progressRunnable are shared by the play
 * listener, completion and seek handling, and onDestroy cancels updates and releases the player.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.AdBannerLoader;
import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;

@SuppressLint("WrongConstant")
public class AudioPlayer extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener  {

    public  MediaPlayer player;
      Uri audioUri;
    Bundle extras;
      /**
       * Track length in milliseconds, set by the prepared listener. It is the seek bar maximum and
       * the value progressRunnable compares positions with.
       */
      int duration = 0;
    Handler handler = new Handler();
    /**
     * Read from the "isfrom" extra and false when the extra is absent.
     */
    boolean isFromExtra = false;
    /**
     * isPlaying is the play/pause state the play button reads: true while playing. It flips on every
     * play click and on completion.
     */
    boolean isPlaying = false;
      String songPath = "";
    View playButton;
    ImageView thumbView;
    SeekBar seekBar;
    TextView endTimeText, homeLabel, creationLabel, startTimeText;
    LinearLayout backLayout;
    Intent shareIntent;
    private String[] projection;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;


    private ImageView shareImage1;
    private ImageView shareImage2;
    private ImageView shareImage3;
    private ImageView shareImage4;
    private Button shareMoreButton;

    @SuppressLint({"WrongConstant", "NewApi"})
    public static String formatTime(long millis) {
        // Whole minutes, then the seconds left over. For 90000 ms that is 1 minute and 90 - 60 =
        // 30 seconds, so "01:30". Minutes do not roll over into hours.
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))});
    }

    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);

        analytics = FirebaseAnalytics.getInstance(this);

        // Ads are set up before the extras are read, so an interstitial starts loading as soon as
        // the screen opens.
        initAds();

        extras = getIntent().getExtras();

        if (extras != null) {
            // The "" default keeps songPath non-null when the key is missing, and onClick checks
            // for an empty path before building the share intent.
            songPath = extras.getString("song", "");
            isFromExtra = extras.getBoolean("isfrom", false);
        }

        // Requests a media scan of the file so findAudioUri can find its row in the media store.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(songPath));
        intent.setData(uri);
        sendBroadcast(intent);

        findAudioUri(getApplicationContext(), songPath);

        AdBannerLoader.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));

        thumbView = findViewById(R.id.iv_Thumb);
        seekBar = findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(this);
        // create() returns null when the path cannot be opened as media, and the early return
        // keeps the setup below from touching a null player.
        player = MediaPlayer.create(this, Uri.parse(songPath));
        if (player == null) {
            Toast.makeText(getApplicationContext(), "Audio Player Not Supproting", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        startTimeText = findViewById(R.id.tvStartVideo);
        endTimeText = findViewById(R.id.tvEndVideo);
        playButton = findViewById(R.id.btnPlayVideo);


        homeLabel = findViewById(R.id.ichome);
        creationLabel = findViewById(R.id.icCreation);


        shareImage1 = findViewById(R.id.ivshare1);
        shareImage1.setOnClickListener(this);
        shareImage2 = findViewById(R.id.ivshare2);
        shareImage2.setOnClickListener(this);
        shareImage3 = findViewById(R.id.ivshare3);
        shareImage3.setOnClickListener(this);
        shareImage4 = findViewById(R.id.ivshare4);
        shareImage4.setOnClickListener(this);
        shareMoreButton = findViewById(R.id.ivsharemore);
        shareMoreButton.setOnClickListener(this);


        creationLabel.setOnClickListener(this);
        homeLabel.setOnClickListener(this);


        backLayout = findViewById(R.id.backButton);

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Audio Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Sets duration, the seek bar maximum and both time labels from the player's reported
        // length.
        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                duration = player.getDuration();
                seekBar.setMax(duration);
                startTimeText.setText("00:00");
                endTimeText.setText(formatTime((long) duration));
            }
        };
        player.setOnPreparedListener(preparedListener);
        // create() returns an already prepared player, so the listener is run directly here.
        preparedListener.onPrepared(player);

        // Rewinds to the start, resets the bar and the label, stops polling and flips isPlaying so
        // the next click on the play button starts again. Unlike the play listener, it leaves
        // thumbView as it is.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                player.seekTo(0);
                seekBar.setProgress(0);
                startTimeText.setText("00:00");
                handler.removeCallbacks(progressRunnable);
                isPlaying = !isPlaying;
            }
        });


        playButton.setOnClickListener(playClickListener);


        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // showInterstitial runs before onBackPressed finishes the activity, so a loaded ad
                // opens over the closing screen.
                showInterstitial();
                AudioPlayer.this.onBackPressed();
            }
        });
    }

    /**
     * isPlaying chooses the branch. Pausing removes pending progress updates. Starting seeks to
     * the bar position first, so playback resumes where the bar stands, then schedules the first
     * update 200 ms later and makes thumbView visible. The flag flips after either branch.
     */
    View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.e("", "play status " + isPlaying);
            if (isPlaying) {
                try {
                    player.pause();
                    handler.removeCallbacks(progressRunnable);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    player.seekTo(seekBar.getProgress());
                    player.start();
                    handler.postDelayed(progressRunnable, 200);
                    thumbView.setVisibility(View.VISIBLE);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            isPlaying = !isPlaying;
        }
    };

    /**
     * While playing, moves the bar and the elapsed label to the current position and reposts every
     * 200 ms. A position equal to duration resets both to zero. Once playback has stopped, it
     * shows the full duration and stops posting.
     */
    Runnable progressRunnable = new Runnable() {
        public void run() {
            if (player.isPlaying()) {
                int currentPos = player.getCurrentPosition();
                seekBar.setProgress(currentPos);
                startTimeText.setText(formatTime((long) currentPos));
                if (currentPos == duration) {
                    seekBar.setProgress(0);
                    startTimeText.setText("00:00");
                    handler.removeCallbacks(progressRunnable);

                } else {
                    handler.postDelayed(progressRunnable, 200);
                }
            } else {
                seekBar.setProgress(duration);
                startTimeText.setText(formatTime((long) duration));
                handler.removeCallbacks(progressRunnable);
            }
        }
    };

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. Progress that progressRunnable or the completion
        // listener sets in code has fromUser false, so it never pulls the player back.
        if (fromUser) {
            player.seekTo(progress);
            startTimeText.setText(formatTime((long) progress));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Looks up the MediaStore content URI of the audio file at the given path.
    public void findAudioUri(Context context, String songPath) {
        int count;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        this.projection = new String[2];
        this.projection[0] = "_data";
        this.projection[1] = "_id";
        // The % on both sides make LIKE match any _data value containing the path, not only an
        // exact match.
        String[] selectionArgs = {"%" + songPath + "%"};
        @SuppressLint("WrongConstant") Cursor cursor = managedQuery(uri, this.projection, "_data  like ?", selectionArgs, " _id DESC");
        count = cursor.getCount();
        Log.e("", "count" + count);
        if (count > 0) {
            cursor.moveToFirst();
            // Rows come in descending _id order and each overwrites audioUri, so the field ends on
            // the lowest _id. For ids 42 and 17 it ends as .../17. With no rows, audioUri keeps
            // its earlier value.
            for (int i = 0; i < count; i++) {
                Uri itemUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getMediaId(cursor));
                Log.e("", "===******* uri ===" + itemUri);
                this.audioUri = itemUri;
                cursor.moveToNext();
            }
        }
    }

    public String getMediaId(Cursor cur) {
        // Reads _id by column name. getColumnIndexOrThrow throws IllegalArgumentException when the
        // column is missing, and the projection always includes it.
        return String.valueOf(cur.getLong(cur.getColumnIndexOrThrow("_id")));
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        // Clears the keep-screen-on window flag once the activity is hidden.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before release, so a pending progressRunnable never calls into a
        // released, nulled player.
        handler.removeCallbacks(progressRunnable);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Pauses, removes the VideoEditor/TMPIMG tree on external storage, and reports RESULT_OK.
     * The back button and the home and creation labels all end here.
     */
    public void onBackPressed() {
        player.pause();
        String path = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/VideoEditor/TMPIMG/").toString();

        // The folder and everything below it are removed. A path that is not a directory is
        // skipped, because deleteRecursively acts only on directories.
        deleteRecursively(new File(path));
        // RESULT_OK is what a caller that started this screen for a result receives.
        setResult(RESULT_OK);
        finish();
    }

    private void initAds() {

        setupInterstitial(this);
        loadInterstitial();
    }

    /**
     * Works depth first: each child directory is emptied and removed by the recursive call, plain
     * files are deleted, and the directory itself goes last. A plain file passed in at the top
     * level is left in place.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] fileList = file.list();
            for (int i = 0; i < fileList.length; i++) {
                File child = new File(file, fileList[i]);
                if (child.isDirectory()) {
                    deleteRecursively(child);
                    child.delete();
                } else {
                    child.delete();
                }
            }
            file.delete();
        }
    }

    @Override
    public void onClick(View v) {

        // The share intent is rebuilt on every click, including clicks on the home and creation
        // labels, and only when songPath is non-empty.
        if (songPath != null && !songPath.isEmpty()) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());

            Uri uri = null;
            // From API 23 the file is sent as a content URI through the app's FileProvider
            // authority. Older versions send a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                uri = FileProvider.getUriForFile(this, "com.dorlavia.moviemaker.videoeditor.provider", new File(songPath));
            } else {
                uri = Uri.fromFile(new File(songPath));
            }

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        switch (v.getId()) {

            // Each direct-share button pauses playback, pins the intent to one app package and
            // starts it. If that app cannot handle the intent, the exception is caught and a toast
            // names the app.
            case R.id.ivshare1:

                player.pause();
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(AudioPlayer.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivshare2:

                player.pause();
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(AudioPlayer.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivshare3:

                player.pause();
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(AudioPlayer.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.ivshare4:

                player.pause();
                try {
                    shareIntent.setPackage("com.skype.raider");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(AudioPlayer.this, "Skype doesn't installed", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.ivsharemore: {

                player.pause();

                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
            }
            break;
            // Both labels pause playback and leave through onBackPressed.
            case R.id.icCreation:
                player.pause();
                onBackPressed();
                break;
            case R.id.ichome:
                player.pause();
                onBackPressed();
                break;
        }

    }

    /**
     * The ad unit id comes from Splash_Activity.config. The onAdClosed() callback calls loadInterstitial
     * again, and onAdLoaded() logs AdMobInterLoaded with the same id.
     */
    private void setupInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after the ad closes keeps an interstitial ready for the next press of
                // the back button.
                loadInterstitial();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded", bundle);
            }
        });
    }

    private void loadInterstitial() {
        // Loads only while interstitialAd.isLoaded() is false. showInterstitial acts only when it is
        // true, so the two never act on the same state.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {

            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading", bundle);

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // When isLoaded() is false, the back press goes ahead with no ad shown.
        if (interstitialAd != null && interstitialAd.isLoaded()) {

            Bundle bundle = new Bundle();
            bundle.putString("adid", "" + Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow", bundle);

            interstitialAd.show();
        }
    }
}
