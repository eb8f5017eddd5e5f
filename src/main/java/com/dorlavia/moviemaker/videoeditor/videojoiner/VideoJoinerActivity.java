/*
 * Runs a two-step editor that cuts a range from the first selected video, then cuts a range from
 * the second and joins the two into one MP4 with an external ffmpeg binary, before handing the
 * result to AudioVideoMixerActivity. The done button drives the steps. On the first press
 * TrimVideoTask stream-copies the chosen range of selectedPaths[0] into a TrimVid_ file; on
 * success the trimmer loads the second video and isSecondClipSet flips. The second press builds a
 * concat command and runs JoinVideoTask. Both tasks share one ffmpeg runner that reads the
 * process's stderr, turns each time= stamp into a percentage of totalDuration, and shows it in the
 * progress dialog the task opened.
 */
package com.dorlavia.moviemaker.videoeditor.videojoiner;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.activity.AudioVideoMixerActivity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import com.dorlavia.moviemaker.videoeditor.vidtrim.K4LVideoTrimmer1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdBannerLoader;
import unnamed.CompletionListener;
import unnamed.MediaRegistry;
import unnamed.ProcessUtils;
import unnamed.TrimVideoListener;

@SuppressLint({"WrongConstant"})
public class VideoJoinerActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener {
    private Button vid1Button, vid2Button;
    private Uri outputUri;
    private LinearLayout backButton;
    private K4LVideoTrimmer1 trimmer;
    // Matches ffmpeg's progress stamp, such as time=00:01:30.50, in a stderr line; parseProgress
    // reads hours, minutes and seconds from the text after the last '='.
    String timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    // Set by the JoinVideoTask constructor or inside the trim task's background step, and read by
    // runFfmpeg, so it must be assigned before runFfmpeg runs.
    private String[] ffmpegCommand;
    private LinearLayout doneVid1Layout;
    private Dialog progressDialog;
    // Receives the join output path only after a successful join; before that it is still null
    // when the background step prints it.
    private String resultPath;
    private Process ffmpegProcess;
    private int idleCounter = 0;
    // Cleared at the start of each runFfmpeg call and set only when that call raises an
    // IOException; both post-execute steps read it to choose between the error toast and the next
    // step.
    private boolean ffmpegFailed = false;
    // Returned for stderr lines that carry no time= stamp, so the logged percentage does not drop
    // back to zero between stamps.
    private int lastProgress;
    private RoundedHorizontalProgressBar progressBar;
    private TextView progressText;
    private String currentVideoPath;
    // True only when the trimmer view was found, which guards the player handling in onPause and
    // onResume.
    private boolean trimmerReady = false;
    // Denominator for every progress percentage. For the trim step it equals trimDuration; for the
    // join step it is the sum of both cut lengths.
    private long totalDuration;
    private int videoHeight;
    private int videoWidth;
    // Shared by both steps: the trim step writes the TrimVid_ path here, finishTrim copies it into
    // trimmedPath, and joinVideos then overwrites it with the join output path.
    private String outputPath;
    // Selects the stage of the done button. False means the next press trims the first clip; true
    // means it joins the trimmed clip with a range of the second.
    private boolean isSecondClipSet = false;
    private boolean trimEnabled = true;
    // Path of the cut first clip; joinVideos uses it as ffmpeg's first input.
    private String trimmedPath;
    private long trimLeftPos;
    private long trimRightPos;
    private long trimDuration;
    private long joinLeftPos;
    private long joinRightPos;
    private long joinDuration;
    LinearLayout vid1Layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videojoineractivity);

        vid1Button = (Button) findViewById(R.id.vid1);
        vid2Button = (Button) findViewById(R.id.vid2);
        doneVid1Layout = (LinearLayout) findViewById(R.id.done_vid1);
        backButton = (LinearLayout) findViewById(R.id.backButton);
        vid1Layout = (LinearLayout) findViewById(R.id.vid1lay);
        doneVid1Layout.setOnClickListener(this);
        trimmer = (K4LVideoTrimmer1) findViewById(R.id.timeLinefirst);
        // Reads the frame size before the trimmer is set up. A failure here leaves both dimensions
        // at 0 instead of stopping the screen.
        initVideoSize();
        // On a fresh instance the field initializer leaves this false, so the trimmer starts on
        // the first selected video.
        if (isSecondClipSet) {
            currentVideoPath = MediaRegistry.selectedPaths.get(1);
        } else {
            currentVideoPath = MediaRegistry.selectedPaths.get(0);
        }
        if (trimmer != null) {
            trimmer.setMaxDuration(3600);
            trimmer.setMinDuration(1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoPath(currentVideoPath);
                // The two callbacks are empty marker classes declared at the end of this class.
                trimmer.setOnProgressCallback(new DefaultProgressCallback());
            trimmer.setOnCompleteCallback(new DefaultCompleteCallback());
            trimmerReady = true;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initVideoSize() {
        // Takes the width and height from the first decodable frame of the first selected video.
        // Any exception, including a missing frame, is swallowed, and the retriever is released in
        // every case.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        try {
            mediaMetadataRetriever.setDataSource(MediaRegistry.selectedPaths.get(0));
            Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime();

            videoHeight = frameAtTime.getHeight();
            videoWidth = frameAtTime.getWidth();
        } catch (Exception exception) {

        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backButton) {
            onBackPressed();
            return;
        }
        // A single button serves both stages. The positions are read from the trimmer at click
        // time, and the cut length is their difference; for example, 2000 and 7000 give 5000.
        if (id == R.id.done_vid1) {
            if (!this.isSecondClipSet) {
                if (MediaRegistry.selectedPaths.get(0) == null) {
                    Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
                    return;
                }
                trimLeftPos = trimmer.getLeftPos();
                trimRightPos = trimmer.getRightPos();
                trimDuration = trimRightPos - trimLeftPos;
                // Set here as well as in joinVideos, because the trim run reports progress against
                // this value.
                totalDuration = trimDuration;
                new TrimVideoTask().execute(new Void[0]);
            } else if (MediaRegistry.selectedPaths.get(1) == null) {
                Toast.makeText(this, "Select video..", Toast.LENGTH_SHORT).show();
            } else {
                joinLeftPos = trimmer.getLeftPos();
                joinRightPos = trimmer.getRightPos();
                joinDuration = joinRightPos - joinLeftPos;
                joinVideos();
            }
        }
    }

    private void joinVideos() {
        // Both the app folder and its subFolder are created if absent. The joined file goes into
        // subFolder with a timestamped name, so repeated joins do not overwrite one another.
        outputPath = Environment.getExternalStorageDirectory()
                .getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
        File dstFile;
        if (!new File(outputPath + "/" + ProcessUtils.subFolder).exists()) {
            dstFile = new File(outputPath + "/" + ProcessUtils.subFolder);
            dstFile.mkdirs();
        }
        dstFile = new File(outputPath);
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }
        outputPath = dstFile.getAbsolutePath() +
                "/" + ProcessUtils.subFolder+"/videojoiner_" + System.currentTimeMillis() + ".mp4";

        // Progress for the join is measured against the combined output length; for example, cuts
        // of 5000 and 3000 give 8000.
        totalDuration = trimDuration + joinDuration;
        // The -ss/-t options stand before their -i, so each cuts only that input. The first input
        // is the clip made in the trim step, already cut to the range, so it is read from its
        // start; the second is selectedPaths[1]. concat needs both
        // video streams at the same size and sample aspect, so each is scaled to 720x404 with SAR
        // 1:1 first.
        String[] cmd = {ProcessUtils.FFMPEG_PATH,
                "-y", "-t", ""+trimDuration, "-i", trimmedPath, "-ss",
                "" + joinLeftPos, "-t", "" +joinDuration, "-i", MediaRegistry.selectedPaths.get(1),
                 "-strict",
                "experimental",
                "-filter_complex",
                "[0:v]scale=720x404,setsar=1:1[v0];[1:v]scale=720x404,setsar=1:1[v1];[v0][v1] concat=n=2:v=1",
                "-ab",
                "48000",
                "-ac",
                "2",
                "-ar",
                "22050",
                "-s",
                "720x404",
                "-r",
                "15",
                "-b",
                "2097k",
                "-vcodec",
                "mpeg4", outputPath};
        // The remaining options re-encode: AAC-compatible stereo audio at 22050 Hz and 48000
        // bit/s, 720x404 video at 15 frames per second and 2097k bit/s with the mpeg4 codec;
        // -strict experimental lets ffmpeg use encoders it marks experimental.
        startJoinProcess(cmd, outputPath);
    }

    private void startJoinProcess(String[] ffmpegCommand, String destinationPath) {
        // Any exception from creating or starting the task is caught and dropped, so in that case
        // no dialog or message appears.
        try {
            new JoinVideoTask(ffmpegCommand).execute(new Void[0]);
        } catch (Exception e) {
        }
    }

    // Starts the ffmpeg command and drains its stderr line by line until end of stream. The outer
    // loop repeats while ProcessUtils reports the process unfinished. Each line is logged, and its
    // progress is mapped into the 25–100 range; for example, a parsed 88 logs as (int)(88*0.75+25)
    // = 91. Only an IOException marks the run as failed, and the process is handed to
    // ProcessUtils.closeProcess whether or not the run failed.
    private void runFfmpeg() {
        try {
            for (String str : this.ffmpegCommand) {
                Log.e("print", "showProgress: " + str);
            }
            this.ffmpegFailed = false;
            this.ffmpegProcess = null;
            this.ffmpegProcess = Runtime.getRuntime().exec(this.ffmpegCommand);
            while (!ProcessUtils.isProcessFinished(this.ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Log.e("process", line);
                    Log.e("per", "" + (int) (parseProgress(line) * 75.0f / 100.0f + 25.0f));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.ffmpegFailed = true;
        } finally {
            ProcessUtils.closeProcess(this.ffmpegProcess);
        }
    }

    // Worked example: for time=00:01:30.50 the split gives 00, 01 and 30.50, so seconds = 0*3600 +
    // 1*60 + 30.5 = 90.5. With totalDuration 100 the result is (int)(9050/102) = 88. The +2 keeps
    // the divisor above zero when totalDuration is 0.
    private int parseProgress(String ffmpegOutputLine) {
        Matcher matcher = Pattern.compile(timeRegex).matcher(ffmpegOutputLine);
        if (TextUtils.isEmpty(ffmpegOutputLine) || !ffmpegOutputLine.contains("time=")) {
            return this.lastProgress;
        }
        // When a line contains time= but no regex match, the result and lastProgress both become
        // 0. With several matches in one line, the last match wins.
        int percent = 0;
        while (matcher.find()) {
            String group = matcher.group();
            String[] split = group.substring(group.lastIndexOf('=') + 1).split(":");
            float seconds = (Float.valueOf(split[0]).floatValue() * 3600.0f) + (Float.valueOf(split[1]).floatValue() * 60.0f) + Float.valueOf(split[2]).floatValue();
            percent = (int) ((((float) 100) * seconds) / ((float) (this.totalDuration + 2)));
            updateProgress(seconds);
        }
        this.lastProgress = percent;
        return percent;
    }

    // Called from the background thread inside the matcher loop, so the view updates are posted to
    // the main thread. The bar is fed the elapsed seconds and the same percentage as the text.
    private void updateProgress(final float seconds) {
        final double percent = ((double) seconds) * 100.0 / ((double) (this.totalDuration + 2));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                VideoJoinerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        VideoJoinerActivity.this.progressText.setText("" + ((int) percent));
                        VideoJoinerActivity.this.progressBar.animateProgress((int) seconds, 0, (int) percent);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful mixer result is passed up and this screen closes.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loading acts as a released-player marker: onPause releases the player and sets it, and
        // onResume reloads the video only when it is set, then clears it.
        if (this.trimmerReady) {
            if (this.trimmer.loading) {
                this.trimmer.loadVideo(true);
            }
            this.trimmer.loading = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.trimmerReady) {
            this.trimmer.releasePlayer();
            this.trimmer.loading = true;
        }
    }

    // No action is taken when this listener callback fires.
    @Override
    public void onComplete() {
    }

    // Runs the prepared join command off the main thread behind a full-screen, non-cancelable
    // progress dialog, then opens the mixer with the result.
    class JoinVideoTask extends AsyncTask<Void, Void, Void> {
        public JoinVideoTask(String[] ffmpegCommand) {
            // Runs on the calling thread before execute, so the command is in place before
            // runFfmpeg reads it.
            VideoJoinerActivity.this.ffmpegCommand = ffmpegCommand;
        }

        protected void onPreExecute() {
            VideoJoinerActivity.this.progressDialog = new Dialog(VideoJoinerActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            VideoJoinerActivity.this.progressDialog.setContentView(R.layout.dialog_process);
            VideoJoinerActivity.this.progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            VideoJoinerActivity.this.progressDialog.setCancelable(false);
            // progressText and progressBar must be bound here, before the background step, because
            // updateProgress writes to them during the run.
            VideoJoinerActivity.this.progressText = (TextView) VideoJoinerActivity.this.progressDialog.findViewById(R.id.txtper);
            VideoJoinerActivity.this.progressBar = (RoundedHorizontalProgressBar) VideoJoinerActivity.this.progressDialog.findViewById(R.id.progress_bar);
            FrameLayout native_ad = (FrameLayout) VideoJoinerActivity.this.progressDialog.findViewById(R.id.native_ad);
            VideoJoinerActivity.this.progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(VideoJoinerActivity.this, native_ad);
        }

        protected Void runJoinInBackground(Void... params) {
            runFfmpeg();
            System.out.println( "input = " + TextUtils.join(" ", VideoJoinerActivity.this.ffmpegCommand));
            System.out.println( "output = " + VideoJoinerActivity.this.resultPath);
            return null;
        }

        protected void finishJoin(Void result) {
            // The scan request is made even when the run failed. The completion listener does
            // nothing.
            MediaScannerConnection.scanFile(VideoJoinerActivity.this.getApplicationContext(), new String[]{VideoJoinerActivity.this.outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            boolean dialogExists = false;
            if (VideoJoinerActivity.this.progressDialog != null) {
                dialogExists = true;
            }
            if (VideoJoinerActivity.this.progressDialog.isShowing() & dialogExists) {
                VideoJoinerActivity.this.progressDialog.dismiss();
            }
            // On failure the screen stays on the join stage, so the user can press done again.
            if (VideoJoinerActivity.this.ffmpegFailed) {
                Toast.makeText(VideoJoinerActivity.this, "Failed to process video", Toast.LENGTH_SHORT).show();
                return;
            }
            VideoJoinerActivity.this.resultPath = VideoJoinerActivity.this.outputPath;
            VideoJoinerActivity.this.outputUri = Uri.parse(VideoJoinerActivity.this.resultPath);
            // The output file path is passed as the Intent data; request code 99 ties the reply to
            // onActivityResult.
            VideoJoinerActivity.this.startActivityForResult(new Intent(VideoJoinerActivity.this, AudioVideoMixerActivity.class).
                    setData(VideoJoinerActivity.this.outputUri), 99);
        }

        protected Void doInBackground(Void... voids) {
            return runJoinInBackground(voids);
        }

        protected void onPostExecute(Void result) {
            finishJoin(result);
        }
    }

     // Cuts the chosen range from the first video without re-encoding, behind the same progress
     // dialog as the join, then switches the screen to the second video.
     class TrimVideoTask extends AsyncTask<Void, Void, Void> {
        private TrimVideoTask() {
        }

        protected void onPreExecute() {
            VideoJoinerActivity.this.progressDialog = new Dialog(VideoJoinerActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            VideoJoinerActivity.this.progressDialog.setContentView(R.layout.dialog_process);
            VideoJoinerActivity.this.progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            VideoJoinerActivity.this.progressText = (TextView) VideoJoinerActivity.this.progressDialog.findViewById(R.id.txtper);
            FrameLayout native_ad = (FrameLayout) VideoJoinerActivity.this.progressDialog.findViewById(R.id.native_ad);
            VideoJoinerActivity.this.progressBar = (RoundedHorizontalProgressBar) VideoJoinerActivity.this.progressDialog.findViewById(R.id.progress_bar);
            VideoJoinerActivity.this.progressDialog.setCancelable(false);
            VideoJoinerActivity.this.progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(VideoJoinerActivity.this, native_ad);
        }

        protected Void runTrimInBackground(Void... params) {

            // The trimmed clip is written at the top of the app folder, not in subFolder, with a
            // timestamped TrimVid_ name.
            VideoJoinerActivity.this.outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + VideoJoinerActivity.this.getResources().getString(R.string.folder_name);
            File dstDir = new File(VideoJoinerActivity.this.outputPath);
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            VideoJoinerActivity.this.outputPath = dstDir.getAbsolutePath() + "//TrimVid_" + System.currentTimeMillis() + ".mp4";
            VideoJoinerActivity.this.trimEnabled = true;
            // Because -ss and -t come after the input, they limit the output: the run seeks to
            // trimLeftPos and keeps trimDuration. Audio and video are stream-copied, not
            // re-encoded.
            VideoJoinerActivity.this.ffmpegCommand= new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", MediaRegistry.selectedPaths.get(0),
                    "-vcodec", "copy", "-acodec", "copy", "-ss", "" + VideoJoinerActivity.this.trimLeftPos, "-t", "" + VideoJoinerActivity.this.trimDuration, VideoJoinerActivity.this.outputPath};


            // trimEnabled is set to true just above, so ffmpeg always runs on this path.
            if (VideoJoinerActivity.this.trimEnabled) {
                VideoJoinerActivity.this.runFfmpeg();
            }
            System.out.println( "input = " + TextUtils.join(" ", VideoJoinerActivity.this.ffmpegCommand));
            System.out.println( "output = " + VideoJoinerActivity.this.trimmedPath);
            return null;
        }

        protected void finishTrim(Void result) {
            MediaScannerConnection.scanFile(VideoJoinerActivity.this.getApplicationContext(), new String[]{VideoJoinerActivity.this.outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            boolean dialogExists = false;
            if (VideoJoinerActivity.this.progressDialog != null) {
                dialogExists = true;
            }
            if (VideoJoinerActivity.this.progressDialog.isShowing() & dialogExists) {
                VideoJoinerActivity.this.progressDialog.dismiss();
            }
            if (VideoJoinerActivity.this.ffmpegFailed) {
                Toast.makeText(VideoJoinerActivity.this, "Failed to process video", Toast.LENGTH_SHORT).show();
                return;
            }
            // The button backgrounds swap to mark the second video as the current step.
            vid2Button.setBackground(getResources()
                    .getDrawable(R.drawable.bg_yellow));
            vid1Button.setBackground(getResources()
                    .getDrawable(R.drawable.bg_light));
            // trimmedPath must be recorded before the stage flips, because the next done press
            // builds the join command from it.
            VideoJoinerActivity.this.trimmedPath = VideoJoinerActivity.this.outputPath;
            trimmer.setVideoPath(MediaRegistry.selectedPaths.get(1));
            VideoJoinerActivity.this.isSecondClipSet = true;
        }

        protected Void doInBackground(Void... voids) {
            return runTrimInBackground(voids);
        }

        protected void onPostExecute(Void result) {
            finishTrim(result);
        }
    }
    // An empty implementation of ProgressCallback, handed to the trimmer in onCreate.
    public class DefaultProgressCallback implements ProgressCallback {
    }



    // An empty implementation of CompleteCallback, handed to the trimmer in onCreate.
    public class DefaultCompleteCallback implements VideoJoinerActivity.CompleteCallback {
    }

    // Declares no methods, so implementers need no body.
    public interface CompleteCallback {
    }

    // Declares no methods; DefaultProgressCallback is its only implementation here.
    public interface ProgressCallback {
    }
}
