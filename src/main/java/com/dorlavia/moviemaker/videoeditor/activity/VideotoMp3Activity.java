/*
 * Lets the user pick a range on a video's timeline and extracts that range's audio into a new .aac
 * file by running an ffmpeg process, then opens the file in AudioPlayer. onCreate reads the video
 * path from the "song" extra, sets up the trimmer view and loads a banner ad and an interstitial
 * ad. Pressing save copies the trimmer's positions into leftPos and duration, which ConvertTask
 * uses to build the ffmpeg command while a blocking progress dialog is shown. runFfmpeg reads
 * ffmpeg's stderr, and parseProgress and updateProgress turn its time stamps into the dialog's
 * percentage. When AudioPlayer returns RESULT_OK for request 99, this activity finishes with
 * RESULT_OK as well.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import com.dorlavia.moviemaker.videoeditor.vidtrim.K4LVideoTrimmer1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdBannerLoader;
import unnamed.AdRequest;
import unnamed.CompletionListener;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;
import unnamed.ProcessUtils;
import unnamed.TrimVideoListener;

public class VideotoMp3Activity extends AppCompatActivity implements OnClickListener, CompletionListener, TrimVideoListener {

    /**
     * resultPath is assigned only in onPostExecute, after the output file is found to exist.
     */
    private String videoPath, outputPath, resultPath;
    private K4LVideoTrimmer1 trimmer;
    LinearLayout backButton;
    private LinearLayout saveButton;
    /**
     * leftPos, rightPos and duration are copied from the trimmer on each save click; duration is
     * also the divisor for every progress percentage.
     */
    private long leftPos;
    private long rightPos;
    private long duration;
    private String[] ffmpegCommand;
    private int videoWidth;
    private int videoHeight;
    private Dialog progressDialog;
    private TextView progressText;
    private RoundedHorizontalProgressBar progressBar;
    private Process ffmpegProcess;
    private FirebaseAnalytics analytics;
    private InterstitialAd interstitialAd;
    /**
     * Matches "time=" followed by two-digit hours, minutes and seconds and two more digits, as in
     * "time=00:01:05.40".
     */
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videotomp3);
        analytics = FirebaseAnalytics.getInstance(this);
        FrameLayout adAtBottom = (FrameLayout) findViewById(R.id.adMobView);
        setupAds();
        AdBannerLoader.loadBannerAd(this,adAtBottom);
        initViews();
        // The path has to be read before setupTrimmer and readVideoDimensions, because both of
        // them use videoPath.
        readSongFromIntent();
        setupTrimmer();
        readVideoDimensions();
    }

    private void setupAds() {
        initInterstitialAd(this);
        loadInterstitialAd();
    }


    /**
     * If the source cannot be opened or no frame is returned, the exception is swallowed and both
     * dimensions keep their previous values, which start at 0.
     */
    private void readVideoDimensions() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            videoHeight = bitmap.getHeight();
            videoWidth = bitmap.getWidth();
        } catch (Exception e) {

        } finally {
            try {
                // Runs in finally so the retriever is released on the failure path too.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }


    public void initViews() {
        backButton = (LinearLayout) findViewById(R.id.back);
        saveButton = (LinearLayout) findViewById(R.id.mp3_save);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        trimmer = (K4LVideoTrimmer1) findViewById(R.id.timeLine);
    }


    /**
     * Registers this activity as both the trim listener and the K4L listener; onLayoutDone is
     * called last, after the path and callbacks are set.
     */
    private void setupTrimmer() {
        if (trimmer != null) {
            trimmer.setMaxDuration(3600);
            trimmer.setMinDuration(1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoPath(videoPath);

            trimmer.setOnProgressCallback(new ProgressCallbackImpl());
            trimmer.setOnCompleteCallback(new CompleteCallbackImpl());

            trimmer.onLayoutDone();
        }
    }

    /**
     * When the extra is missing, videoPath stays null, and onClick then refuses to convert.
     */
    public void readSongFromIntent() {
        if (getIntent().getStringExtra("song") != null)
            videoPath = getIntent().getStringExtra("song");
    }

    /**
     * Shows the dialog on the UI thread, runs ffmpeg on a background thread, and back on the UI
     * thread treats the output file's existence as success.
     */
    class ConvertTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            // Full-screen, translucent and not cancelable, so the user cannot leave while ffmpeg
            // runs.
            progressDialog = new Dialog(VideotoMp3Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            progressText = (TextView) progressDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            FrameLayout adAtBottom = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(VideotoMp3Activity.this,adAtBottom);
        }

        protected Void doInBackground(Void... paramVarArgs) {
            // The output folder is named by the folder_name string under the external storage root
            // and is created with its parents if it is missing.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File folder = new File(outputPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The current time in milliseconds makes each conversion write a new file, such as
            // Audio_<millis>.aac.
            outputPath = folder.getAbsolutePath() + "/Audio_" + System.currentTimeMillis() + ".aac";
            // -ss before -i seeks the input, -t limits the length, -vn drops the video, and
            // "-acodec copy" copies the audio stream without re-encoding; -y overwrites an
            // existing file.
            ffmpegCommand = new String[] {ProcessUtils.FFMPEG_PATH, "-y", "-ss", "" + leftPos, "-t", "" + duration, "-i", videoPath, "-vn", "-acodec", "copy", outputPath};
            // Blocks this background thread until ffmpeg ends.
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + resultPath);
            return null;
        }

        protected void onPostExecute(Void result) {
            // Success is judged only by whether the output file exists.
            if (!new File(outputPath).exists()) {
                progressDialog.dismiss();
                Toast.makeText(VideotoMp3Activity.this, "Conversion failed", Toast.LENGTH_SHORT).show();
                return;
            }
            resultPath = outputPath;
            // Registers the new file with the media scanner so that other apps can see it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] {resultPath}, null, new OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            if ((progressDialog != null) & progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            resultPath = outputPath;
            Intent intent = new Intent(VideotoMp3Activity.this, AudioPlayer.class);
            Bundle bundle = new Bundle();
            bundle.putString("song", resultPath);

            intent.putExtras(bundle);
            // Request code 99 is the one matched in onActivityResult.
            startActivityForResult(intent, 99);
            // An interstitial ad is shown after the player starts, but only if one has already
            // loaded.
            showInterstitialAd();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.mp3_save:
                if (videoPath != null) {
                    leftPos = trimmer.getLeftPos();
                    rightPos = trimmer.getRightPos();
                    // For example, positions 2000 and 7000 give duration 5000, which is passed as
                    // "-ss 2000 -t 5000".
                    duration = rightPos - leftPos;
                    // A zero-width selection only shows a toast; no task is started.
                    if (trimmer.getDiffrence() == 0) {
                        Toast.makeText(VideotoMp3Activity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        new ConvertTask().execute(new Void[0]);
                        return;
                    }
                } else {
                    Toast.makeText(VideotoMp3Activity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
    }



    /**
     * Starts ffmpeg from the command array and drains its stderr line by line until ProcessUtils
     * reports that the process has finished; finally destroys the process, including after an
     * IOException.
     */
    private void runFfmpeg() {
        BufferedReader bufferedReader;
        try {
            for (String exeString : ffmpegCommand) {

            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isFinished(ffmpegProcess)) {
                // readLine blocks until ffmpeg writes or closes stderr; null means the end of the
                // stream.
                bufferedReader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    // Calling parseProgress here also drives the dialog's updates as a side
                    // effect; the logged value maps a percentage into the range 25 to 100, so 40
                    // gives 40*75/100+25 = 55.
                    Log.e("per", "" + ((int) (((((float) parseProgress(line)) * 75.0f) / 100.0f) + 25.0f)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ProcessUtils.destroy(ffmpegProcess);
        }

    }


    /**
     * Returned for lines without a time stamp, so the reported value keeps the last stamp's
     * percentage instead of dropping to 0.
     */
    private int lastProgress = 0;

    // Turns the "time=hh:mm:ss.xx" stamp of an ffmpeg log line into a percentage of the clip
    private int parseProgress(String line) {
        Pattern pattern = Pattern.compile(timeRegex);
        Matcher m = pattern.matcher(line);
        int progress = 0;
        // Empty lines and lines without "time=" skip the matching and fall through to
        // lastProgress.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            // For "time=00:01:05.40": 0*3600 + 1*60 + 5.40 = 65.4 seconds, and with a duration of
            // 130 the progress is 65.4*100/130, truncated to 50; if a line has several stamps, the
            // last one wins.
            while (m.find()) {
                String timeStr = m.group();
                String[] temp = timeStr.substring(timeStr.lastIndexOf('=') + 1).split(":");
                float totalSecond = Float.valueOf(temp[0]) * 3600 + Float.valueOf(temp[1]) * 60
                        + Float.valueOf(temp[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                progress = (int) (totalSecond * 100 / duration);
                Log.e("time", "endPos:" + duration);
                updateProgress(totalSecond);
            }
            lastProgress = progress;
            return progress;
        }
        Log.e("time", "not contain time " + line);
        return lastProgress;

    }

    /**
     * Called from the background thread, so the view updates are posted to the main looper;
     * progress carries whole seconds and progress_value carries the percentage.
     */
    private void updateProgress(float totalSecond) {
        final double progress_value = (double) totalSecond * 100.0 / (double) duration;
        final int progress = (int) totalSecond;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {

                progressBar.animateProgress(progress, 0, (int) progress_value);
                // This already runs on the main thread, so runOnUiThread runs the text update at
                // once.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressText.setText("" + (int) progress_value);
                    }
                });
            }
        });
    }




    /**
     * Only request 99 with RESULT_OK closes this screen, and it passes RESULT_OK back to its own
     * caller.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Empty callback types; instances are handed to the trimmer in setupTrimmer.
     */
    public class CompleteCallbackImpl implements CompleteCallback {
    }

    public interface CompleteCallback {
    }

    public class ProgressCallbackImpl implements ProgressCallback {
    }

    public interface ProgressCallback {
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPause releases the player and sets loading, so a resume after a pause reloads the
        // video; the flag is then cleared.
        if (trimmer.loading) {
            trimmer.loadVideo(true);
        }
        trimmer.loading = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmer.releasePlayer();
        trimmer.loading = true;
    }

    /**
     * Completion callback from CompletionListener; it takes no action.
     */
    @Override
    public void onComplete() {

    }




    /*************Interstitial Ad************/


    private void initInterstitialAd(Context context) {
        // The ad unit id comes from Splash_Activity.config.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
         interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                // After an ad is closed, the next one is requested so a later showInterstitialAd
                // has one ready.
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("adid", ""+Splash_Activity.config.getAdmobInter());
                // Logs an analytics event with the ad unit id each time an ad finishes loading.
                analytics.logEvent("AdMobInterLoaded",bundle);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    private void loadInterstitialAd(){
        if ( interstitialAd!=null){
            // A new request is made only when isLoaded() returns false. showInterstitialAd shows only
            // when it returns true.
            if (!interstitialAd.isLoaded()){
                Bundle bundle = new Bundle();
                bundle.putString("adid", ""+Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoading",bundle);
                interstitialAd.loadAd( new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Logs AdMobInterShow and shows the ad only when one is loaded; otherwise it does nothing.
     */
    private void showInterstitialAd(){
        if ( interstitialAd!=null){
            if (interstitialAd.isLoaded()){
                Bundle bundle = new Bundle();
                bundle.putString("adid", ""+Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterShow",bundle);
                interstitialAd.show();
            }
        }
    }
}
