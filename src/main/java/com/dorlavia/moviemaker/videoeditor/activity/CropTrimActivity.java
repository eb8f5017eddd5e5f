/*
 * Lets the user pick a range of the video passed in the "song" extra, then cuts that range into a
 * new MP4 with an ffmpeg stream copy and hands it on to the crop screen. onCreate has to run
 * initViews, then readIntentExtras, and only then setupTrimmer and readVideoDimensions, because
 * both of those need the trimmer view and videoPath. Tapping create copies the trimmer positions
 * into startPos, endPos and durationSec. TrimTask, runFfmpeg, parseProgress and publishProgress
 * all share those fields. The cut runs on a background thread while a full-screen dialog shows
 * progress read from ffmpeg's log.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.app.Dialog;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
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

/**
 * Trims the chosen range of the "song" video with ffmpeg, then opens VideoCropActivity on the
 * result. This screen finishes with RESULT_OK when that screen returns RESULT_OK for request 99.
 */
public class CropTrimActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener {
    /**
     * Empty implementations of the empty callback interfaces below; setupTrimmer gives them to the
     * trimmer, and they add no behaviour.
     */
    public class CompleteHandler implements CompleteCallback {
    }

    public class ProgressHandler implements ProgressCallback {
    }

    /**
     * Runs the trim off the UI thread. onPreExecute shows the dialog, and doInBackground builds
     * and runs the ffmpeg command. onPostExecute runs back on the UI thread and either reports the
     * failure or opens the crop screen.
     */
    class TrimTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The output folder sits under the external storage root and takes its name from the
            // folder_name string resource; mkdirs also creates any missing parents.
            CropTrimActivity.this.outputPath = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsoluteFile())).append("/").append(CropTrimActivity.this.getResources().getString(R.string.folder_name)).toString();
            File outputFolder = new File(CropTrimActivity.this.outputPath);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            // The current time in milliseconds goes into the file name, so each run writes a new
            // file. The -y flag below lets ffmpeg overwrite a file if the name already exists.
            CropTrimActivity.this.outputPath = new StringBuilder(String.valueOf(outputFolder.getAbsolutePath())).append("//TrimVid_").append(System.currentTimeMillis()).append(".").append("mp4").toString();
            // The copy options keep the audio and video streams without re-encoding. -ss and -t
            // receive startPos and durationSec exactly as the trimmer reported them, with no unit
            // conversion.
            CropTrimActivity.this.ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", CropTrimActivity.this.videoPath, "-vcodec", "copy", "-acodec", "copy", "-ss", "" + CropTrimActivity.this.startPos, "-t", "" + CropTrimActivity.this.durationSec, CropTrimActivity.this.outputPath};
            // Blocks until the ffmpeg process has ended; trimFailed tells onPostExecute how it
            // went.
            CropTrimActivity.this.runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", CropTrimActivity.this.ffmpegCommand));
            // At this point lastOutputPath still holds the previous run's value, or null on the
            // first run, because it is only updated in onPostExecute.
            System.out.println("output = " + CropTrimActivity.this.lastOutputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // trimFailed is set only when starting the process or reading its output throws
            // IOException.
            if (CropTrimActivity.this.trimFailed) {
                CropTrimActivity.this.progressDialog.dismiss();
                Toast.makeText(CropTrimActivity.this, "Trim failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // lastOutputPath changes only on success, so a failed run leaves the previous result
            // in place.
            CropTrimActivity.this.lastOutputPath = CropTrimActivity.this.outputPath;
            // Scanning adds the new file to the media store so gallery apps can see it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(CropTrimActivity.this.getApplicationContext(), new String[]{CropTrimActivity.this.lastOutputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            if (CropTrimActivity.this.progressDialog != null & CropTrimActivity.this.progressDialog.isShowing()) {
                CropTrimActivity.this.progressDialog.dismiss();
            }
            // Uri.parse on a bare path gives a URI with no scheme, and VideoCropActivity receives
            // that as its intent data.
            CropTrimActivity.this.outputUri = Uri.parse(CropTrimActivity.this.lastOutputPath);
            // Request code 99 is the value onActivityResult checks for.
            CropTrimActivity.this.startActivityForResult(new Intent(CropTrimActivity.this, VideoCropActivity.class).setData(CropTrimActivity.this.outputUri), 99);
        }

        @Override
        protected void onPreExecute() {
            // A full-screen, non-cancelable dialog keeps the user from acting while ffmpeg runs.
            CropTrimActivity.this.progressDialog = new Dialog(CropTrimActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            CropTrimActivity.this.progressDialog.setContentView(R.layout.dialog_process);
            CropTrimActivity.this.progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            CropTrimActivity.this.progressText = (TextView) CropTrimActivity.this.progressDialog.findViewById(R.id.txtper);
            CropTrimActivity.this.progressBar = (RoundedHorizontalProgressBar) CropTrimActivity.this.progressDialog.findViewById(R.id.progress_bar);
            CropTrimActivity.this.progressDialog.setCancelable(false);
            CropTrimActivity.this.progressDialog.show();
        }
    }

    public interface CompleteCallback {
    }

    public interface ProgressCallback {
    }

    public static Boolean debugFlag = false;
    /**
     * Length of the chosen range, endPos minus startPos in the trimmer's units. It is the ffmpeg
     * -t value and the divisor for every progress percentage.
     */
    private long durationSec;
    private long endPos;
    private Process ffmpegProcess;
    /**
     * Reset at the start of each runFfmpeg call and read by onPostExecute.
     */
    private boolean trimFailed;
    private String[] ffmpegCommand;
    LinearLayout backButton;
    private LinearLayout createButton;
    private long startPos;
    private K4LVideoTrimmer1 trimmer;
    /**
     * Matches ffmpeg log tokens such as time=00:01:23.45; the unescaped dot matches any single
     * character.
     */
    String timePattern;
    private String lastOutputPath;
    private String outputPath;

    private Dialog progressDialog;
    private TextView progressText;
    private RoundedHorizontalProgressBar progressBar;
    private Uri outputUri;

    /**
     * Filled from the first frame's bitmap by readVideoDimensions; both stay 0 if reading fails.
     */
    private int videoHeight;
    private int videoWidth;
    ArrayList<Integer> progressValues;
    private String videoPath;
    String pendingText;
    /**
     * The last percentage parseProgress worked out, returned again for log lines that have no time
     * value.
     */
    private int lastPercent;

    /**
     * Written on the background thread by publishProgress and read by the runnables it posts to
     * the UI thread.
     */
    private double progressPercent;


    public CropTrimActivity() {
        this.timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
        this.progressValues = new ArrayList();
        this.pendingText = null;
        this.lastPercent = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comtrim);
        AdBannerLoader.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));

        initViews();
        readIntentExtras();
        setupTrimmer();
        readVideoDimensions();

    }

    /**
     * Takes the size from a decoded frame rather than from metadata keys. Any failure, including a
     * null frame, leaves the earlier values unchanged, and release runs in every case.
     */
    private void readVideoDimensions() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap thumbnail = null;
        try {
            retriever.setDataSource(CropTrimActivity.this.videoPath);
            thumbnail = retriever.getFrameAtTime();
            videoHeight = thumbnail.getHeight();
            videoWidth = thumbnail.getWidth();
        } catch (Exception ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
    }

    public void initViews() {
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        createButton = (LinearLayout) findViewById(R.id.toolbar_create);
        createButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        this.trimmer = (K4LVideoTrimmer1) findViewById(R.id.timeLine);
    }

    /**
     * Registers this activity as both the trim listener and the video listener; the duration
     * limits are passed as they are. The null check covers a layout that has no timeLine view.
     */
    private void setupTrimmer() {
        if (this.trimmer != null) {
            this.trimmer.setMaxDuration(3600);
            this.trimmer.setMinDuration(1000);
            this.trimmer.setOnTrimVideoListener(this);
            this.trimmer.setOnK4LVideoListener(this);
            this.trimmer.setVideoPath(this.videoPath);
            this.trimmer.setOnProgressCallback(new ProgressHandler());
            this.trimmer.setOnCompleteCallback(new CompleteHandler());
        }
    }

    /**
     * videoPath stays null when the extra is missing, and onClick checks for that before trimming.
     */
    public void readIntentExtras() {
        if (getIntent().getStringExtra("song") != null) {
            this.videoPath = getIntent().getStringExtra("song");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.toolbar_create:
                if (CropTrimActivity.this.videoPath == null) {
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The range fields are overwritten before the zero-length check, so even a
                // rejected tap updates them.
                this.startPos = trimmer.getLeftPos();
                this.endPos = trimmer.getRightPos();
                this.durationSec = this.endPos - this.startPos;
                // A getDiffrence of zero stops the trim and shows a toast instead of starting the
                // task.
                if (this.trimmer.getDiffrence() == 0) {
                    Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                    return;
                }
                new TrimTask().execute();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out also reports success.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause sets loading after it releases the player, so the next onResume reloads the
        // video. The flag is cleared afterwards in either case.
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
     * Runs the command synchronously on the calling thread and drains stderr, where ffmpeg writes
     * its progress log, until the process has ended. The process is destroyed in finally whether
     * or not reading failed.
     */
    private void runFfmpeg() {
        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        String line = null;
        for (String command : ffmpegCommand) {
            Log.e("print", "showProgress: " + command);
        }
        trimFailed = false;
        try {
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                // Each outer pass builds a new reader, and the inner loop reads until readLine
                // returns null at the end of the stream.
                streamReader = new InputStreamReader(ffmpegProcess.getErrorStream());
                reader = new BufferedReader(streamReader);
                while ((line = reader.readLine()) != null) {
                    Log.e("process", line);
                    // Maps the 0..100 result onto 25..100: 40 becomes 40*75/100+25 = 55.
                    int per = (int) (((parseProgress(line) * 75.0f) / 100.0f) + 25.0f);
                    Log.e("per", "" + per);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            trimFailed = true;
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    // Reads the "time=" value of an ffmpeg log line as a percentage of the trimmed length.
    private int parseProgress(String line) {
        Matcher matcher = Pattern.compile(this.timePattern).matcher(line);
        if (TextUtils.isEmpty(line) || !line.contains("time=")) {
            Log.e("time", "not contain time " + line);
            return this.lastPercent;
        }
        int percent = 0;
        // If one line holds several time tokens, each is published and the last one sets the
        // percentage. A line that contains "time=" but no matching token returns 0, not
        // lastPercent.
        while (matcher.find()) {
            String timeString = matcher.group();
            timeString = timeString.substring(timeString.lastIndexOf('=') + 1);
            String[] part = timeString.split(":");
            // For time=00:01:23.45, the part after '=' splits into 00, 01 and 23.45, giving 0*3600
            // + 1*60 + 23.45 = 83.45 seconds.
            float totalTime = Float.valueOf(part[0]) * 3600 + Float.valueOf(part[1]) * 60 + Float.valueOf(part[2]);
            Log.e("time", "totalSecond:" + totalTime);
            // Float division by a zero durationSec yields Infinity, which casts to
            // Integer.MAX_VALUE.
            percent = (int) ((totalTime * 100) / ((float) this.durationSec));
            Log.e("time", "endPos:" + this.durationSec);
            publishProgress(totalTime);
        }
        this.lastPercent = percent;
        return this.lastPercent;
    }

    /**
     * Works out the percentage on the calling thread, then posts the bar and text updates to the
     * main looper. For example, 83.45 seconds of a 100-unit range gives 83.45, which is shown as
     * 83.
     */
    private void publishProgress(final float seconds) {
        this.progressPercent = (seconds * 100.0d) / ((double) this.durationSec);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.e("timeToatal", "progress __" + CropTrimActivity.this.progressPercent);
                CropTrimActivity.this.progressBar.animateProgress((int) seconds, 0, (int) CropTrimActivity.this.progressPercent);
                // The posted runnable already runs on the UI thread, so runOnUiThread carries out
                // the text update at once.
                CropTrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CropTrimActivity.this.progressText.setText("" + ((int) CropTrimActivity.this.progressPercent));
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the crop screen closes this one; any other result leaves
        // the user on the trimmer.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);

            finish();
        }
    }

    /**
     * Required by CompletionListener and left without action.
     */
    @Override
    public void onComplete() {
    }
}
