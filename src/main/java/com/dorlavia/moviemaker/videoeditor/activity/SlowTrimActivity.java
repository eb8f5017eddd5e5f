/*
 * Trims a user-chosen range out of a video and hands the result on for speed editing. The source
 * path comes from the "song" intent extra, and the trimmer view supplies the left and right
 * positions. When the create button is clicked, those positions are stored in fields, and TrimTask
 * builds an ffmpeg stream-copy command from them and runs it through runFfmpeg on a background
 * thread. On success the new file is media-scanned and SlowSpeedActivity is opened for result; a
 * RESULT_OK reply to request 99 finishes this screen. onPause and onResume share the trimmer's
 * loading flag so the player is released and later reloaded.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.vidtrim.K4LVideoTrimmer1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdBannerLoader;
import unnamed.CompletionListener;
import unnamed.ProcessUtils;
import unnamed.TrimVideoListener;

public class SlowTrimActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener {
    LinearLayout backButton;
    private LinearLayout createButton;
    /**
     * Matches ffmpeg progress text such as "time=00:01:05.20"; parseProgress pulls the clock value
     * out of each match.
     */
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    ArrayList<Integer> frameTimes = new ArrayList<>();
    private K4LVideoTrimmer1 trimmer;
    private String videoPath, outputPath;
    /**
     * Read from the trimmer on each create click, before TrimTask starts, and used as the -ss
     * start and -t length of the ffmpeg command; duration is also the divisor for progress.
     */
    private long leftPos, rightPos, duration;
    private ProgressDialog progressDialog;
    private String savedPath;
    private Uri outputUri;
    private String ffmpegCommand[];
    private Process ffmpegProcess;
    /**
     * Set to true only when runFfmpeg catches an IOException; onPostExecute reads it to choose
     * between the failure toast and opening the next screen.
     */
    private boolean ffmpegFailed;
    private int videoWidth;
    private int videoHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comtrim);

        AdBannerLoader.loadBannerAd(SlowTrimActivity.this, (FrameLayout) findViewById(R.id.adMobView));

        // Order matters here: initViews finds the trimmer and readVideoPath sets videoPath, and
        // setupTrimmer needs both.
        initViews();
        readVideoPath();
        setupTrimmer();
        loadVideoSize();
    }

    /**
     * Takes the dimensions from a decoded frame. If the path is unreadable or no frame comes back,
     * the exception is swallowed and width and height stay 0.
     */
    private void loadVideoSize() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            Bitmap bmp = mmr.getFrameAtTime();
            videoHeight = bmp.getHeight();
            videoWidth = bmp.getWidth();
        } catch (Exception e) {

        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }
    }

    public void initViews() {
        backButton = findViewById(R.id.btn_back);

        createButton = findViewById(R.id.toolbar_create);
        createButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        trimmer = findViewById(R.id.timeLine);
    }

    private void setupTrimmer() {
        // Every trimmer call is skipped if the layout has no timeLine view.
        if (trimmer != null) {
            trimmer.setMaxDuration(3600);
            trimmer.setMinDuration(1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoPath(videoPath);
            trimmer.setOnProgressCallback(new ProgressHandler());
            trimmer.setOnCompleteCallback(new CompleteHandler());
        }
    }

    public void readVideoPath() {

        // If the extra is missing, videoPath stays null and a click on create only shows a toast.
        if (getIntent().getStringExtra("song") != null) {
            videoPath = getIntent().getStringExtra("song");
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_create:

                if (videoPath != null) {
                    leftPos = trimmer.getLeftPos();
                    rightPos = trimmer.getRightPos();
                    duration = rightPos - leftPos;

                    // A zero difference means no range is selected, so no trim runs.
                    if (trimmer.getDiffrence() != 0) {
                        new TrimTask().execute();
                    } else {
                        Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_back:
                onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Works with onPause: the player is released there and the flag is set, so only a resume
        // that follows a pause reloads the video, and the flag is then cleared.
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

    private void runFfmpeg() {
        ffmpegFailed = false;
        try {
            for (String s : ffmpegCommand) {
            }
            ffmpegProcess = null;
            // The array form of exec passes each argument as-is, so paths with spaces need no
            // quoting.
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isCompleted(ffmpegProcess)) {

                // ffmpeg writes its progress to stderr. The inner loop reads that stream until it
                // closes, so the outer completion check normally passes after one round.
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String output = "";
                while ((output = reader.readLine()) != null) {
                    Log.e("process", output);
                    // Maps the trim percentage onto a 25–100 range; for example, 40% gives 25 +
                    // 40*75/100 = 55.
                    Log.e("per", "" + (int) (25.0f + (parseProgress(output) * 75.0f / 100)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ffmpegFailed = true;
        } finally {
            // Runs on both success and failure, so the process is always handed to destroyProcess.
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    // Turns ffmpeg's "time=" output into a percentage of the trimmed duration
    private int parseProgress(String output) {

        Matcher matcher = Pattern.compile(timeRegex).matcher(output);
        // Lines without "time=" return the previous percentage unchanged.
        if (!TextUtils.isEmpty(output) && output.contains("time=")) {
            int progress = 0;
            while (matcher.find()) {
                String timeStr = matcher.group();
                int index = timeStr.lastIndexOf('=');
                timeStr = timeStr.substring(index + 1);
                String[] time = timeStr.split(":");
                // For "00:01:05.20": 0*3600 + 1*60 + 5.20 = 65.2 seconds; with a duration of 130
                // that gives (int)(6520/130) = 50.
                float seconds = Float.valueOf(time[0]) * 60 * 60 + Float.valueOf(time[1]) * 60 + Float.valueOf(time[2]);
                progress = (int) ((seconds * 100) / (duration));
                publishProgress(seconds);
            }
            // Only the last match on a line counts. If the line contains "time=" but nothing
            // matches the regex, 0 is stored.
            lastProgress = progress;
            return lastProgress;
        } else {
            return lastProgress;
        }
    }

    // Last parsed progress percentage
    private int lastProgress = 0;

    private void publishProgress(final float progress) {
        final long mDuration = duration;
        // Posts to the main looper because parseProgress runs on TrimTask's background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 99 is the request code used when SlowSpeedActivity is started, so a finished speed edit
        // also closes this screen.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // Async trimming and set result
    class TrimTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SlowTrimActivity.this);
            progressDialog.setMessage("Please wait. ");
            // Not cancelable, so the user cannot dismiss it while ffmpeg is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The output root is external storage plus the folder_name string; the
            // ProcessUtils.outputFolder subfolder is created beneath it when missing.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" +
                    getResources().getString(R.string.folder_name);

            File outputSubfolder = new File(outputPath + "/" + ProcessUtils.outputFolder);
            if (!outputSubfolder.exists()) {
                File dir = new File(outputPath + "/" + ProcessUtils.outputFolder);
                dir.mkdirs();
            }
            final File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The millisecond timestamp gives each run a new file name, and -y below lets ffmpeg
            // overwrite a file that already exists.
            outputPath = file.getAbsolutePath() + "/" + ProcessUtils.outputFolder + "//SlowTrim_" + System.currentTimeMillis() + ".mp4";


            // The copy codecs keep the streams without re-encoding; -ss and -t take the trimmer's
            // raw leftPos and duration values.
            ffmpegCommand = new String[]{
                    ProcessUtils.FFMPEG_PATH,
                    "-y",
                    "-i",
                    videoPath,
                    "-vcodec",
                    "copy",
                    "-acodec",
                    "copy",
                    "-ss",
                    "" + leftPos,
                    "-t",
                    "" + duration,
                    outputPath};
            runFfmpeg();

            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + savedPath);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the dialog is closed and the method returns before scanning or launching,
            // so savedPath is not updated.
            if (ffmpegFailed) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(SlowTrimActivity.this, "Failed to trim video.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Registers the new file with the media store; the completion callback takes no
            // action.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            if (progressDialog != null & progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            savedPath = outputPath;
            outputUri = Uri.parse(savedPath);
            // The trimmed file's Uri goes to SlowSpeedActivity as intent data, and
            // onActivityResult handles the reply for request 99.
            startActivityForResult(new Intent(SlowTrimActivity.this, SlowSpeedActivity.class).setData(outputUri), 99);
        }
    }

    /**
     * An instance is passed to the trimmer as its progress callback in setupTrimmer.
     */
    public class ProgressHandler implements ProgressCallback {

    }

    /**
     * An instance is passed to the trimmer as its completion callback in setupTrimmer.
     */
    public class CompleteHandler implements CompleteCallback {

    }

    public interface ProgressCallback {
    }

    public interface CompleteCallback {


    }
}
