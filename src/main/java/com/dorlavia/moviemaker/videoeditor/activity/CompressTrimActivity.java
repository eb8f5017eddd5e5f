/*
 * Lets the user choose a span of the video named by the "song" extra, copies that span into a new
 * ComTrim_ file with ffmpeg, and passes the new path to CompressActivity under the same "song"
 * key. onCreate wires the views, reads the path, configures the timeline trimmer, and fills two
 * labels with the source file's size and extension. A create click stores startPosSec, endPosSec
 * and durationSec and starts CompressTrimTask, which runs ffmpeg in the background through
 * runFfmpeg. parseProgress and postProgress turn the "time=" values on stderr into percentages of
 * durationSec that are only logged. tempOutputPath doubles as the success flag, because runFfmpeg
 * sets it to null on an IOException.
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
import android.widget.TextView;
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
import unnamed.MediaUtils;
import unnamed.ProcessUtils;
import unnamed.TrimVideoListener;

public class CompressTrimActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener
{
    /**
     * Work is split across threads: the dialog is shown on the UI thread, ffmpeg runs in
     * doInBackground, and finishTrim runs on the UI thread once the background step returns.
     */
    class CompressTrimTask extends AsyncTask<Void, Void, Void>
    {

        private CompressTrimTask() {}

        protected Void doInBackground(Void... params) { return trimVideo(params);
        }

        protected void onPostExecute(Void result)
        { finishTrim(result);
        }

        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(CompressTrimActivity.this);
            progressDialog.setMessage("Please wait. ");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Makes sure the external-storage folder named by folder_name and its OUTPUT_FOLDER
         * subfolder exist, then names the output ComTrim_ plus the current milliseconds so that
         * each run gets a distinct file.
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
            tempOutputPath = new StringBuilder().append(dir.getAbsolutePath()).append("/").append(ProcessUtils.OUTPUT_FOLDER).append("//ComTrim_").append(System.currentTimeMillis()).append(".mp4").toString();
            // Streams are copied, not re-encoded. -t gets durationSec, the end position minus the
            // start position.
            ffmpegCommand = new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", sourcePath, "-vcodec", "copy", "-acodec","copy", "-ss", "" + startPosSec, "-t", "" + durationSec, tempOutputPath};
            runFfmpeg();
            System.out.println(new StringBuilder().append("input = ").append(TextUtils.join(" ", ffmpegCommand)).toString());
            // At this point outputPath still holds the previous run's value, or null, since
            // finishTrim sets it afterwards.
            System.out.println(new StringBuilder().append("output = ").append(outputPath).toString());
            return null;
        }

        protected void finishTrim(Void result)
        {
            // outputPath is assigned before the null check, so after a failed run outputPath is
            // null too.
            outputPath = tempOutputPath;
            if (outputPath == null) {
                progressDialog.dismiss();
                Toast.makeText(CompressTrimActivity.this, "Trim failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // The scan callback takes no action once the scan is done.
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

            outputPath = tempOutputPath;
            Bundle bundle = new Bundle();
            // CompressActivity receives the new path under "song", the same key readSourcePath
            // reads here.
            bundle.putString("song", outputPath);
            startActivityForResult(new Intent(CompressTrimActivity.this, CompressActivity.class).putExtras(bundle), 99);
        }
    }
    public class CompressProgressListener implements CompressProgressCallback
    {
    }
    public class CompressCompleteListener implements CompressCompleteCallback
    {
    }
    public interface CompressCompleteCallback
    {
    }

    public interface CompressProgressCallback
    {
    }

    private String outputPath;
    /**
     * Set in setupTrimmer from the EXTRA_TRIMMER_CUTOUT boolean extra; it is false when there is
     * no intent or no such extra.
     */
    private boolean cutoutMode;
    private String sourcePath;
    private int videoHeight;
    private int videoWidth;
    private ProgressDialog progressDialog;
    private String[] ffmpegCommand;
    private String tempOutputPath;
    private K4LVideoTrimmer1 trimmer;
    private Process ffmpegProcess;
    /**
     * The length of the selected span. It is both the -t argument and the divisor for every
     * progress percent.
     */
    private long durationSec;
    private long endPosSec;
    private long startPosSec;
    private TextView formatText, sizeText;
    LinearLayout backButton;
    private LinearLayout createButton;

    /**
     * Matches ffmpeg's progress token, "time=" followed by HH:MM:SS and two more digits.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    ArrayList<Integer> progressHistory = new ArrayList();
    /**
     * The last percent parsed from a "time=" line, returned when a stderr line carries no time.
     */
    private int lastProgress = 0;

    public void onCreate(Bundle savedInstanceState)
    {
        // initViews must come before setupTrimmer, which needs the trimmer view, and
        // readSourcePath must come before setupTrimmer, readVideoDimensions and showVideoInfo,
        // which all read sourcePath.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compresstrim);
        AdBannerLoader.loadLargeBannerAd(this, (FrameLayout)findViewById(R.id.adMobView));
        initViews();
        readSourcePath();
        setupTrimmer();
        readVideoDimensions();
        // The two labels have to be found before showVideoInfo runs, since it writes into them.
        formatText = (TextView)findViewById(R.id.textformatValue);
        sizeText = (TextView)findViewById(R.id.textsizeValue);
        showVideoInfo(sourcePath);

    }

    /**
     * Takes one frame to read its height and width. Any exception leaves both at their earlier
     * values, starting at 0, and the retriever is released in every case.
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

    /**
     * Each label gets a leading space followed by the file size or extension that MediaUtils
     * derives from the path.
     */
    private void showVideoInfo(String path) {
        sizeText.setText(" "+ MediaUtils.formatFileSize(path));
        String type = MediaUtils.getFileExtension(path);
        formatText.setText(" "+type);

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
        // The trimmer's video path comes from sourcePath, which was read from the "song" extra in
        // readSourcePath.
        Intent intent = getIntent();
        if (intent != null)
        {
            intent.getStringExtra("EXTRA_VIDEO_PATH");
            cutoutMode = intent.getBooleanExtra("EXTRA_TRIMMER_CUTOUT", false);
        }
        else
        {
            cutoutMode = false;
        }
        if (trimmer != null)
        {
            trimmer.setMaxDuration(3600);
            trimmer.setMinDuration(1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoPath(sourcePath);
            trimmer.setOnProgressCallback(new CompressProgressListener());
            trimmer.setOnCompleteCallback(new CompressCompleteListener());
        }

    }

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
                    startPosSec = trimmer.getLeftPos();
                    endPosSec = trimmer.getRightPos();
                    // For example, endPosSec 40 and startPosSec 12 give durationSec 28, the value
                    // used as -t and as the progress divisor.
                    durationSec = (endPosSec - startPosSec);
                    Log.e("hello", "onClick: "+startPosSec);
                    Log.e("hello", "onClick: "+durationSec);
                    // A zero difference means no span is selected, so a toast is shown and no task
                    // starts.
                    if (trimmer.getDiffrence() == 0)
                    {
                        Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    new CompressTrimTask().execute();
                    Log.e("print", "onClick: ");
                    return;
                }
                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                return;
            case R.id.btn_back:
                onBackPressed();
        }
    }

    /**
     * No explicit result is set here, so the caller receives the default cancelled result.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onComplete() {}

    /**
     * A pause releases the player and sets loading, so the following resume reloads the video and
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
     * Launches ffmpeg from the argument array and reads its stderr line by line until ProcessUtils
     * reports completion. Each line is logged, parsed to a percent, mapped and logged. The process
     * is destroyed in finally whether or not an exception occurred.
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

                String str;
                while ((str = br.readLine()) != null) {
                    Log.e("process", str);

                    float ratio = parseProgress(str);
                    // Maps 0–100 onto 25–100; ratio 80 gives 80*75/100+25 = 85. The int cast
                    // truncates before the value is stored as a float.
                    float percent = (int) (ratio * (100 - 25) / 100 + 25);
                    Log.e("per", "" + (int) percent);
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
        Pattern mPattern = Pattern.compile(timePattern);
        Matcher matcher = mPattern.matcher(line);
        // A line without "time=" keeps the previous percent instead of resetting it.
        if ((!TextUtils.isEmpty(line)) && (line.contains("time=")))
        {
            int percent = 0;
            // With several matches on one line the last one wins. A line that contains "time="
            // with no full match leaves percent at 0 and stores 0 as lastProgress.
            while (matcher.find()) {
                String matchStr = matcher.group();
                String[] timeParts = matchStr.substring(1 + matchStr.lastIndexOf('=')).split(":");
                // "time=00:00:14.00" splits into 00, 00 and 14.00, giving 0*3600 + 0*60 + 14.0 =
                // 14 seconds.
                float totalSecond = 3600 * Float.valueOf(timeParts[0]).floatValue() + 60 * Float.valueOf(timeParts[1]).floatValue() + Float.valueOf(timeParts[2]);
                Log.e("time", new StringBuilder().append("totalSecond:").append(totalSecond).toString());
                // With durationSec 28, 14 seconds gives (int)(100*14/28) = 50.
                percent = (int)(100.0F * totalSecond / (float)durationSec);
                Log.e("time", new StringBuilder().append("endPos:").append(durationSec).toString());
                postProgress(totalSecond);
            }
            this.lastProgress = percent;
            return percent;
        }
        Log.e("time", "not contain time " + line);
        return this.lastProgress;
    }

    /**
     * Captures durationSec before posting, so the value used on the main thread is the one current
     * at parse time.
     */
    private void postProgress(final float totalSecond)
    {
        final long total = this.durationSec;
        double progress = totalSecond;

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                double current = 100.0 * progress;

                // Gives the same ratio as parseProgress but as an untruncated double; for example,
                // 14 seconds of 28 logs 50.0.
                final double percent = current/total;
                Log.e("timeToatal", new StringBuilder().append("progress __").append(percent).toString());
                CompressTrimActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {

                    }


                });
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 99 closes this screen and forwards OK. A cancelled
        // compress returns the user here.
        if ((resultCode == RESULT_OK) && (requestCode == 99))
        {
            setResult(RESULT_OK);
            finish();
            return;
        }
    }
}
