/*
 * Lets the user pick a span of the media named by the "song" extra on a timeline view, copies that
 * span into a new file with ffmpeg, and opens AudioVideoMixerActivity on the result. A click on
 * the create button stores the trimmer's left and right positions in startSec, endSec and
 * selectedDurationSec, then starts AudioTrimTask. That task shows a blocking dialog, builds the
 * output path and command in the background, and runs ffmpeg through runFfmpeg, which feeds each
 * stderr line to parseProgress. tempOutputPath is both the output name and the success flag,
 * because runFfmpeg sets it to null on an IOException. When the mixer returns RESULT_OK under
 * request code 99, this activity finishes with RESULT_OK as well.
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

public class AudioTrimActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener
{
    /**
     * onPreExecute runs on the UI thread before doInBackground, and onPostExecute runs finishTrim
     * back on the UI thread, so finishTrim reads the fields that trimVideo wrote only after the
     * background work has ended.
     */
    class AudioTrimTask extends AsyncTask<Void, Void, Void>
    {

        private AudioTrimTask() {}

        protected Void doInBackground(Void... params) { return trimVideo(params);
        }

        protected void onPostExecute(Void result)
        {
            finishTrim(result);
        }

        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(AudioTrimActivity.this);
            progressDialog.setMessage("Please wait. ");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Creates the external-storage folder named by folder_name with its OUTPUT_FOLDER
         * subfolder if absent, then names the file FastTrim_ plus the current milliseconds so that
         * each run writes a new file.
         */
        protected Void trimVideo(Void... params)
        {
            tempOutputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            if (!new File(new StringBuilder().append(tempOutputPath).append("/").append(ProcessUtils.OUTPUT_FOLDER).toString()).exists()) {
                new File(new StringBuilder().append(tempOutputPath).append("/").append(ProcessUtils.OUTPUT_FOLDER).toString()).mkdirs();
            }
            File dir = new File(tempOutputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            tempOutputPath = new StringBuilder().append(dir.getAbsolutePath()).append("/").append(ProcessUtils.OUTPUT_FOLDER).append("//FastTrim_").append(System.currentTimeMillis()).append(".mp4").toString();
            // The values are passed exactly as stored in onClick; for example, startSec 10 and
            // selectedDurationSec 15 give "-ss 10 -t 15", a 15-unit cut from position 10, and -y
            // lets ffmpeg overwrite an existing file.
            ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", sourcePath, "-vcodec", "copy", "-acodec","copy", "-ss", "" + startSec, "-t", "" + selectedDurationSec, tempOutputPath};
            runFfmpeg();
            System.out.println(new StringBuilder().append("input = ").append(TextUtils.join(" ", ffmpegCommand)).toString());
            // outputPath still holds the previous run's path, or null on the first run, because
            // finishTrim assigns it only later.
            System.out.println(new StringBuilder().append("output = ").append(outputPath).toString());
            return null;
        }

        protected void finishTrim(Void result)
        {
            // A null tempOutputPath means runFfmpeg hit an IOException, so only the dialog is
            // closed and a toast is shown.
            if (tempOutputPath == null) {
                progressDialog.dismiss();
                Toast.makeText(AudioTrimActivity.this, "Trim failed.", Toast.LENGTH_SHORT).show();
                return;
            }
            outputPath = tempOutputPath;
            // The new file is handed to the media scanner; this activity stays open for the mixer result.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] { outputPath }, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri)
                {
                }
            });
            boolean hasDialog = true;
            if (progressDialog == null) {
                hasDialog = false;
            }
            if (progressDialog.isShowing() & hasDialog) {
                progressDialog.dismiss();
            }
            // The mixer gets the path as the Intent data Uri, and request code 99 is the value
            // onActivityResult checks for.
            outputUri = Uri.parse(outputPath);
            startActivityForResult(new Intent(AudioTrimActivity.this, AudioVideoMixerActivity.class).setData(outputUri), 99);
        }
    }
    /**
     * These callback classes and interfaces declare no members; instances are created only to be
     * handed to the trimmer in setupTrimmer.
     */
    public class AudioProgressListener implements AudioProgressCallback
    {
    }
    public class AudioCompleteListener implements AudioCompleteCallback
    {
    }
    public interface AudioCompleteCallback
    {
    }
    public interface AudioProgressCallback
    {
    }
    private static int maxProgressPercent = 80;

    private String outputPath;
    private Uri outputUri;

    private Process ffmpegProcess;
    private String sourcePath;
    private int videoHeight;
    private int videoWidth;
    private ProgressDialog progressDialog;
    private String[] ffmpegCommand;
    private String tempOutputPath;
    private K4LVideoTrimmer1 trimmer;

    private long startSec;
    private long selectedDurationSec;
    private long endSec;
    LinearLayout backButton;
    private LinearLayout createButton;

    /**
     * Matches "time=" followed by hours, minutes, seconds and two more digits, as in an ffmpeg
     * progress line such as "time=00:01:05.50".
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    ArrayList<Integer> progressHistory = new ArrayList();
    /**
     * Holds the percent from the last line that contained "time=", and parseProgress returns it
     * for lines without one.
     */
    private int lastProgress = 0;

    /**
     * initViews has to run before setupTrimmer because it finds the trimmer view, and
     * readSourcePath has to run before setupTrimmer and readVideoDimensions because both use
     * sourcePath.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comtrim);
        AdBannerLoader.loadBannerAd(this, (FrameLayout)findViewById(R.id.adMobView));
        initViews();
        readSourcePath();
        setupTrimmer();
        readVideoDimensions();
    }

    /**
     * Reads one frame to get the height and width. On any exception both fields keep their earlier
     * values, which start at 0, and the finally block releases the retriever in every case.
     */
    private void readVideoDimensions()
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(sourcePath);
            Bitmap frame = retriever.getFrameAtTime();
            videoHeight = frame.getHeight();
            videoWidth = frame.getWidth();
            return;
        }
        catch (Exception ignored) {
        }
        finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void initViews()
    {
        backButton = findViewById(R.id.btn_back);
        createButton = findViewById(R.id.toolbar_create);
        createButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        trimmer = findViewById(R.id.timeLine);
    }

    private void setupTrimmer()
    {
        if (trimmer != null)
        {
            trimmer.setMaxDuration(3600);
            trimmer.setMinDuration(1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoPath(sourcePath);
            trimmer.setOnProgressCallback(new AudioProgressListener());
            trimmer.setOnCompleteCallback(new AudioCompleteListener());
        }

    }

    /**
     * sourcePath stays null when the "song" extra is missing, and onClick then shows a toast
     * instead of trimming.
     */
    public void readSourcePath()
    {
        if (getIntent().getStringExtra("song") != null) {
            sourcePath = getIntent().getStringExtra("song");
        }
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            default:
                return;
            case R.id.toolbar_create:
                if (sourcePath != null)
                {
                    // All three position fields are written before the zero-difference check, so
                    // they change even when the click is then refused.
                    startSec = trimmer.getLeftPos();
                    endSec = trimmer.getRightPos();
                    selectedDurationSec = endSec - startSec;
                    if (trimmer.getDiffrence() == 0) {
                        Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new AudioTrimTask().execute();
                    return;
                }
                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                return;
            case R.id.btn_back:
                onBackPressed();
        }
    }

    public void onBackPressed()
    {
        // The caller sees a successful result even when the user backs out.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onComplete() {}

    /**
     * onPause releases the player and sets loading, so the next onResume reloads the video and
     * then clears the flag.
     */
    public void onResume()
    {
        super.onResume();
        if (trimmer.loading) {
            trimmer.loadVideo(true);
        }
        trimmer.loading = false;
    }

    public void onPause()
    {
        super.onPause();
        trimmer.releasePlayer();
        trimmer.loading = true;
    }

    /**
     * Starts ffmpeg from the argument array and keeps reading stderr line by line until
     * ProcessUtils reports the process complete. Each line is logged and turned into a percent,
     * which is mapped and logged. The finally block destroys the process whether or not reading
     * failed.
     */
    private void runFfmpeg()
    {
        try
        {
            for (String command : ffmpegCommand) {}
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);


            // ffmpeg writes its progress lines to stderr
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader br = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));

                String line;
                while ((line = br.readLine()) != null) {
                    Log.e("process", line);

                    float ratio = parseProgress(line);
                    // Maps 0–100 onto 25–100; for example, ratio 40 gives 40*75/100+25 = 55. The
                    // int cast truncates the result before it is stored as a float.
                    float mappedPercent = (int) (ratio * (100 - 25) / 100 + 25);
                    Log.e("per", "" + (int) mappedPercent);
                }
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            tempOutputPath = null;
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    private int parseProgress(String line)
    {
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        // A line without "time=" returns the previous percent, so a plain log line between
        // progress lines does not reset the value.
        if ((!TextUtils.isEmpty(line)) && (line.contains("time=")))
        {
            int percent = 0;
            // If a line holds several matches, the last one decides the percent. If it contains
            // "time=" but has no match, percent stays 0, and lastProgress is reset to 0.
            while (matcher.find()) {
                String matchStr = matcher.group();
                String[] timeParts = matchStr.substring(1 + matchStr.lastIndexOf('=')).split(":");
                // "time=00:01:05.50" splits into 00, 01 and 05.50, giving 0*3600 + 1*60 + 5.5 =
                // 65.5 seconds.
                float totalSecond = 3600 * Float.valueOf(timeParts[0]).floatValue() + 60 * Float.valueOf(timeParts[1]).floatValue() + Float.valueOf(timeParts[2]);
                // With selectedDurationSec 131, 65.5 seconds gives (int)(100*65.5/131) = 50.
                percent = (int)(100.0F * totalSecond / (float)selectedDurationSec);
                postProgress(totalSecond);
            }
            this.lastProgress = percent;
            return percent;
        }
        Log.e("time", "not contain time " + line);
        return this.lastProgress;
    }

    private void postProgress(final float totalSecond)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                AudioTrimActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {

                    }


                });
            }
        });
    }

    /**
     * Any other result or request code leaves this screen open, so the user can trim again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (requestCode == 99))
        {
            setResult(RESULT_OK);
            finish();
            return;
        }
    }


}
