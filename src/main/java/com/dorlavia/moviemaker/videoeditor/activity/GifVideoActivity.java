/*
 * Lets the user select a span of one video on a trimmer and export that span as a 320x240 GIF at
 * 10 fps by running an ffmpeg process, then opens a preview screen with the result. onCreate reads
 * the video path from the "song" extra, sets up the trimmer, reads the source size and writes the
 * logo to a temporary PNG, so all of these are in place before either export can start. The save
 * button runs WatermarkExportTask, which overlays that PNG. The trimmer's watermark button opens a
 * dialog in which a rewarded ad leads to PlainExportTask, which has no overlay. Both tasks share
 * outputPath, ffmpegCommand, the trim fields and the progress views, and they feed ffmpeg's stderr
 * through parseProgress to move the progress bar.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;
import com.dorlavia.moviemaker.videoeditor.tovideo.RoundedHorizontalProgressBar;
import com.dorlavia.moviemaker.videoeditor.vidtrim.K4LVideoTrimmer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RewardItem;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdListener;
import unnamed.ProcessUtils;
import unnamed.AdBannerLoader;
import unnamed.CompletionListener;
import unnamed.TrimVideoListener;
import unnamed.InterstitialAdListener;
import unnamed.AdRequest;
import unnamed.InterstitialAd;
import unnamed.RewardedVideoAdFactory;

public class GifVideoActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener{

    /**
     * Handle of the running ffmpeg process, set in runFfmpeg and destroyed in its finally block.
     */
    private Process ffmpegProcess;
    private FirebaseAnalytics analytics;
    LinearLayout backButton;
    private LinearLayout muteSaveButton;
    private RoundedHorizontalProgressBar progressBar;
    private Dialog progressDialog;
    /**
     * Pixel size of the logo bitmap, subtracted from the video size to place the overlay.
     */
    private int logoWidth, logoHeight;
    private Bitmap logoBitmap;
    private int videoWidth, videoHeight;
    private TextView progressText;
    private K4LVideoTrimmer trimmer;
    private Dialog createDialog;
    /**
     * Each export task rebuilds ffmpegCommand and outputPath. runFfmpeg sets outputPath to null on
     * failure, and that is how onPostExecute learns the run failed. exportedPath holds the
     * finished GIF handed to the preview.
     */
    private String ffmpegCommand[],outputPath,exportedPath,videoPath;
    /**
     * Matches ffmpeg's progress stamp on stderr, such as "time=00:01:30.50". The unescaped dot
     * accepts any single character before the hundredths.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Last computed percentage, returned again for stderr lines that carry no time stamp.
     */
    private int lastPercent;
    /**
     * leftPos, rightPos and duration are captured from the trimmer on the UI thread when a button
     * is tapped and read later by the background task, so they must be set before the task is
     * executed.
     */
    private long leftPos;
    private long rightPos;
    private long duration;
    /**
     * Static, so once any instance has written the watermark PNG it stays true for later instances
     * as well.
     */
    public static Boolean imageSaved = false;
    /**
     * Absolute path of the temporary watermark PNG, written by saveWatermarkImage and passed to
     * ffmpeg's movie source filter.
     */
    String tmpImagePath = null;
    private Bitmap watermarkBitmap = null;
    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;
    private int frameWidth,frameHeight;
    /**
     * Set by onRewarded and read and cleared in onRewardedVideoAdClosed, which decides whether the
     * plain export runs.
     */
    private boolean rewardEarned;
    /**
     * Set when the rewarded ad fails to load and never cleared in this class. From then on,
     * showRewardedAd exports without showing an ad.
     */
    private boolean rewardFailed;

    private Boolean pending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifvid);
        analytics = FirebaseAnalytics.getInstance(this);
        initAds();
        AdBannerLoader.loadBannerAd(this,(FrameLayout) findViewById(R.id.adMobView));
        initViews();
        // Must run before loadVideoMetadata and readFrameSize, because both of them open
        // videoPath.
        readSongExtra();
        loadVideoMetadata();
        readFrameSize();
        setupCreateDialog();
    }

    private void initAds(){
        initRewardedAd(this);
        initInterstitial(this);
        loadInterstitial();
    }
    /**
     * Decodes one frame to record its pixel size in frameWidth and frameHeight. Any failure, such
     * as a missing file or a null frame, is swallowed and leaves both fields unchanged. The
     * retriever is released in every case.
     */
    private void readFrameSize()
    {
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(videoPath);
            Bitmap bmFrame = retriever.getFrameAtTime();
            frameHeight=bmFrame.getHeight();
            frameWidth=bmFrame.getWidth();
        }
        catch (Exception e)
        {
        }
        finally
        {
            // Wrapped on its own so that an exception from release does not leave the method.
            try { retriever.release(); } catch (Exception e) { }
        }
    }

    /**
     * Finds the two buttons and the trimmer, connects the trimmer's watermark click to the reward
     * dialog, and prepares the logo watermark whose size later positions the overlay.
     */
    public void initViews() {

        backButton = (LinearLayout) findViewById(R.id.back);

        muteSaveButton = (LinearLayout) findViewById(R.id.mute_save);
        muteSaveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        trimmer = (K4LVideoTrimmer)findViewById(R.id.timeLine);
        trimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {
                // videoPath stays null when the intent carried no "song" extra.
                if(videoPath!=null){
                    leftPos = trimmer.getLeftPos();
                    rightPos = trimmer.getRightPos();
                    duration=rightPos-leftPos;
                    // A difference of zero between the trim handles means no span is selected, so
                    // the dialog is not offered.
                    if(trimmer.getDiffrence()==0)
                    {
                        Toast.makeText(GifVideoActivity.this,"Select Video..",Toast.LENGTH_SHORT).show();
                    }else {
                        // createDialog is built by setupCreateDialog, which onCreate calls before
                        // any click can arrive.
                        createDialog.show();
                    }
                }else{
                    Toast.makeText(GifVideoActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        logoBitmap= BitmapFactory.decodeResource(getResources(),R.mipmap.ic_edit_logo);
        logoWidth=logoBitmap.getWidth();
        logoHeight=logoBitmap.getHeight();
        // The logo serves as the watermark, so the width and height read above are the overlay's
        // size.
        watermarkBitmap = logoBitmap;
        // Called here so that tmpImagePath is set before any export builds its ffmpeg command.
        saveWatermarkImage();
    }

    /**
     * Sets the trimmer's limits, listeners and source, then reads the source width and height as
     * strings from the metadata, so videoPath must already be set. If those keys are missing,
     * Integer.valueOf receives null and throws NumberFormatException. That error, like any other
     * here, is rethrown unchanged and propagates out of onCreate.
     */
    private void loadVideoMetadata(){
        try {
            if (trimmer!=null){
                trimmer.setMaxDuration(3600);
                trimmer.setMinDuration(1000);
                trimmer.setOnTrimVideoListener(this);
                trimmer.setOnK4LVideoListener(this);
                trimmer.setVideoPath(videoPath);
                trimmer.setOnProgressCallback(new ProgressCallback());
                trimmer.setOnCompleteCallback(new CompleteCallback());

                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(videoPath);
                String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                metaRetriever.release();
                // The source pixel size is used only to position the overlay, in source
                // coordinates, before ffmpeg scales the output to 320x240.
                videoWidth=Integer.valueOf(width);
                videoHeight=Integer.valueOf(height);
            }
        }catch (Throwable t){
            // Written as a throw of the returned value only to satisfy the compiler.
            // rethrowUnchecked always throws, so it never returns a value.
            throw rethrowUnchecked(t);
        }
    }

    // Rethrows the original error unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check runs and the original Throwable, checked
        // or not, leaves the method as it is.
        throw (T) thrown;
    }

    /**
     * Writes the watermark bitmap as tmp.png under VideoEditor/TMPIMG on external storage,
     * creating the folder and deleting any old file first. imageSaved and tmpImagePath are set
     * only after the stream is flushed and closed. On any exception both keep their earlier values
     * and the error is dropped.
     */
    private void saveWatermarkImage() {
        File tmpImageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/VideoEditor/TMPIMG/");
        if (!tmpImageDir.exists()) {
            tmpImageDir.mkdirs();
        }
        File file = new File(tmpImageDir, "tmp.png");
        if (file.exists()) file.delete();

        try {
            if(watermarkBitmap != null) {
                Log.e("print","store: "+watermarkBitmap);
                FileOutputStream ostream = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 90 is ignored.
                watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, ostream);
                ostream.flush();
                ostream.close();
                imageSaved = true;
                tmpImagePath = file.getAbsolutePath();
                Log.e("print","store: "+tmpImagePath);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Leaves videoPath null when the extra is missing; both click handlers check for this.
     */
    public void readSongExtra() {
        if(getIntent().getStringExtra("song")!=null) {
            videoPath = getIntent().getStringExtra("song");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                onBackPressed();
                break;

            case R.id.mute_save:
                if (videoPath != null) {
                    leftPos = trimmer.getLeftPos();
                    rightPos = trimmer.getRightPos();
                    // Same capture as in the watermark listener; the background task reads these
                    // fields later.
                    duration=rightPos-leftPos;
                    if(trimmer.getDiffrence()==0)
                    {
                        Toast.makeText(GifVideoActivity.this,"Select Video..",Toast.LENGTH_SHORT).show();
                    }else {
                        // The save button takes the watermarked route directly, without any ad.
                        WatermarkExportTask conversionTask = new WatermarkExportTask();
                        conversionTask.execute();
                    }
                } else {
                    Toast.makeText(GifVideoActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Exports the selected span as a GIF with the logo overlaid. onPreExecute runs on the UI
     * thread and creates progressBar and progressText before doInBackground starts ffmpeg. This
     * order matters because updateProgress posts work that touches both views. Only onPostExecute
     * reacts to success or failure.
     */
    class WatermarkExportTask extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(GifVideoActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Not cancelable, so the back key does not hide the dialog while ffmpeg runs.
            progressDialog.setCancelable(false);
            progressText	= (TextView) progressDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            FrameLayout nativeAd = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressDialog.show();

            AdBannerLoader.loadLargeBannerAd(GifVideoActivity.this,nativeAd);
        }

        @Override
        protected String doInBackground(String... params) {

            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + GifVideoActivity.this.getResources().getString(R.string.folder_name);
            File mFolder = new File(outputPath);
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            // The millisecond timestamp gives each run a new file name in the app folder.
            outputPath=mFolder.getAbsolutePath()+"//GifVid_" + System.currentTimeMillis() + ".gif";

            // -y overwrites the output. -ss and -t, placed before -i, seek the input to leftPos
            // and read for duration, both taken as seconds. The movie filter loads the PNG, and
            // overlay puts its top-left corner at (videoWidth-logoWidth, videoHeight-logoHeight),
            // which pins it to the bottom-right. For a 1280x720 source and a 200x100 logo, this
            // gives overlay=1080:620.
            ffmpegCommand=new String[]{
                    ProcessUtils.FFMPEG_PATH,"-y","-ss",leftPos+"","-t",duration+"","-i",videoPath,
                    "-vf",   "movie="+tmpImagePath+" "+ "[watermark];" +" [in][watermark] overlay="
                    +(videoWidth-logoWidth)+":"+(videoHeight-logoHeight)+" [out]",
                    "-f","gif","-b","2000k","-r","10","-s","320x240",outputPath};


            // Blocks this background thread until ffmpeg finishes. On IOException it sets
            // outputPath to null.
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + exportedPath);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // outputPath is null only when runFfmpeg caught an IOException.
            if (outputPath == null) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(GifVideoActivity.this, "Failed to create GIF", Toast.LENGTH_SHORT).show();
                return;
            }
            exportedPath = outputPath;
            // Registers the new GIF with the media store so other apps can see it; the completion
            // callback does nothing.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{exportedPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            boolean hasDialog=(progressDialog!=null);
            if(progressDialog.isShowing()& hasDialog)
                progressDialog.dismiss();
            exportedPath = outputPath;
            // Started with request code 99, which onActivityResult uses to close this screen as
            // well.
            Intent in = new Intent(GifVideoActivity.this,GIFPreview1Activity.class);
            in.putExtra("videourl",exportedPath);
            startActivityForResult(in, 99);
            // Only this watermarked route shows an interstitial; PlainExportTask does not.
            showInterstitial();
        }
    }

    /**
     * Starts ffmpeg from ffmpegCommand and reads its stderr line by line, passing each line to
     * parseProgress, until ProcessUtils reports the process complete. The inner loop stops at end
     * of stream, and the outer loop then checks completion again with a fresh reader.
     */
    private void runFfmpeg() {
        try {
            for(String st:ffmpegCommand){
                Log.e("print","showProgress: "+st);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (!ProcessUtils.isProcessCompleted(ffmpegProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.e("process",line);
                    // Maps parse progress onto the range 25 to 100. For example, 40 percent gives
                    // 25 + 30 = 55. The value is only logged; updateProgress drives the bar.
                    int per=(int) (25f+(parseProgress(line)*75f/100f));
                    Log.e("per",""+per);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Tells onPostExecute that the run failed.
            outputPath = null;
        } finally {
            ProcessUtils.destroyProcess(ffmpegProcess);
        }
    }

    /**
     * Turns each time stamp in a stderr line into seconds and a percentage of duration, calling
     * updateProgress for each stamp. For "time=00:01:30.50", the text after '=' splits into 00, 01
     * and 30.50, giving 0*3600 + 1*60 + 30.5 = 90.5 seconds; with a duration of 181 that is 50
     * percent. A line that contains "time=" but no full stamp stores 0. A line without "time="
     * returns the previous value.
     */
    private int parseProgress(String line) {
        Matcher matcher = Pattern.compile(timePattern).matcher(line);
        if (!TextUtils.isEmpty(line)&&line.contains("time=")){
            int percent = 0;
            while (matcher.find()){
                    String timeMatchMsg = matcher.group();
                    String[] timeParams = timeMatchMsg.substring(timeMatchMsg.lastIndexOf('=')+1).split(":");
                    float totalSecond = (Float.valueOf(timeParams[0])*60*60+Float.valueOf(timeParams[1])*60+Float.valueOf(timeParams[2]));
                    Log.e("time","totalSecond:"+totalSecond);
                    // totalSecond is a float, so the long duration is promoted and the division is
                    // done in float before the cast to int.
                    percent = (int)(totalSecond*100/ duration);
                    Log.e("time","endPos:"+ duration);
                    updateProgress(totalSecond);
            }
            lastPercent = percent;
        }else{
            Log.e("time","not contain time "+line);
            return lastPercent;
        }
        return lastPercent;
    }

    /**
     * Called on the ffmpeg thread, so it computes the percentage there and posts the view updates
     * to the main looper. progressBar and progressText must already exist; each export task
     * creates them in onPreExecute.
     */
    private void updateProgress(final float totalSeconds){
        final double progress = (double)totalSeconds*100/ (double)(duration);
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // This method runs in the same thread as the UI.
                Log.e("timeToatal","progress __"+progress);
                progressBar.animateProgress((int)( totalSeconds),0,(int)(progress));

                // This code already runs on the UI thread, so runOnUiThread runs it at once
                // instead of queueing it.
                GifVideoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        progressText.setText(""+(int)progress);
                    }
                });
            }
        });
    }

    /**
     * Reports RESULT_OK to the caller even when nothing was exported, then closes the screen.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Same flow as WatermarkExportTask but without the overlay filter, started only from the
     * rewarded-ad path. It writes the same shared fields and progress views and shows no
     * interstitial afterwards.
     */
    class PlainExportTask extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(GifVideoActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.dialog_process);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            progressDialog.setCancelable(false);
            progressText	= (TextView) progressDialog.findViewById(R.id.txtper);
            FrameLayout nativeAd = (FrameLayout) progressDialog.findViewById(R.id.native_ad);
            progressBar = (RoundedHorizontalProgressBar) progressDialog.findViewById(R.id.progress_bar);
            progressDialog.show();
            AdBannerLoader.loadLargeBannerAd(GifVideoActivity.this,nativeAd);
        }

        @Override
        protected String doInBackground(String... params) {

            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                    + GifVideoActivity.this.getResources().getString(R.string.folder_name);
            File mFolder = new File(outputPath);
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            outputPath=mFolder.getAbsolutePath()+"//GifVid_" + System.currentTimeMillis() + ".gif";

            // Same trim, format, bitrate, frame rate and size arguments as the watermarked
            // command, minus -vf.
            ffmpegCommand=new String[]{ProcessUtils.FFMPEG_PATH,"-y","-ss",leftPos+"","-t",duration+"","-i",videoPath,"-f","gif","-b","2000k","-r","10","-s","320x240",outputPath};
            runFfmpeg();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + exportedPath);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (outputPath == null) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(GifVideoActivity.this, "Failed to create GIF", Toast.LENGTH_SHORT).show();
                return;
            }
            exportedPath = outputPath;
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{exportedPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            boolean hasDialog=(progressDialog!=null);
            if(progressDialog.isShowing()& hasDialog)
                progressDialog.dismiss();
            exportedPath = outputPath;
            Intent in = new Intent(GifVideoActivity.this,GIFPreview1Activity.class);
            in.putExtra("videourl",exportedPath);
            startActivityForResult(in, 99);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 matches the preview request. When the preview finishes with OK,
        // that result is passed up and this screen closes too.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pausedByActivity is set only in onPause. This means the first onResume after onCreate does not
        // start playback, and only a return from a pause resumes it.
        if (trimmer.pausedByActivity) {
            trimmer.resumeVideo(true);
        }
        trimmer.pausedByActivity = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmer.pauseVideo();
        trimmer.pausedByActivity = true;
    }

    /**
     * Builds the full-screen dialog once; the watermark click only shows it. Its close icon
     * dismisses it, and its save_ad button asks for the rewarded ad.
     */
    private void setupCreateDialog(){
        createDialog = new Dialog(GifVideoActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        createDialog.setContentView(R.layout.dailog_create);
        createDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        createDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only back key-up events are passed on to the dialog. Every other key event,
                // including back key-down, is consumed here.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });
        ((ImageView) createDialog.findViewById(R.id.closedialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
            }
        });
        ((LinearLayout) createDialog.findViewById(R.id.save_ad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored. When no ad is loaded and no load has failed, the
                // tap does nothing.
                showRewardedAd();
            }
        });
    }

    @Override
    public void onComplete() {

    }


    /**
     * ProgressCallback and CompleteCallback are empty implementations of the two empty interfaces
     * below, handed to the trimmer in loadVideoMetadata.
     */
    public class ProgressCallback implements ProgressListener{
    }

    public class CompleteCallback implements CompleteListener{
    }

    public interface CompleteListener {
    }

    public interface ProgressListener {
    }

    /**
     * Creates the rewarded ad, installs a listener that turns a rewarded viewing into a plain
     * export, and starts the first load. onRewarded sets rewardEarned, and onRewardedVideoAdClosed
     * then reads and clears it.
     */
    public void initRewardedAd(Context context){
        rewardedAd = RewardedVideoAdFactory.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid",""+ Splash_Activity.config.getAdmobVideo());
                analytics.logEvent("AdMobVideoLoaded",params);
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing without a reward shows a hint instead. The ad is reloaded on both
                // branches so the next tap can show one.
                if (rewardEarned) {
                    rewardEarned = false;
                    PlainExportTask conversionTask = new PlainExportTask();
                    conversionTask.execute();
                    loadRewardedAd();
                } else {
                    Toast.makeText(GifVideoActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }
            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Hides the create dialog when the video completes, before the ad is closed.
                GifVideoActivity.this.createDialog.dismiss();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A null item or an amount of zero does not count as earned.
                if(rewardItem!=null && rewardItem.getAmount()>0){
                    rewardEarned = true;
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Toast.makeText(GifVideoActivity.this, "failed", Toast.LENGTH_SHORT).show();
                // Makes later showRewardedAd calls skip the ad and export straight away.
                rewardFailed = true;
                Log.e("print","onRewardedVideoAdFailedToLoad: "+errorCode);
            }
        });
        loadRewardedAd();
    }

    /**
     * Requests a new ad only when none is loaded, logging an analytics event with the configured
     * unit id first.
     */
    public void loadRewardedAd() {
        if(rewardedAd != null && !rewardedAd.isLoaded()){
            Bundle params = new Bundle();
            params.putString("adid",""+ Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoLoading",params);
            rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(),
                    new AdRequest.Builder().build());
        }
    }

    /**
     * Returns true when it either shows a loaded ad or, after a load failure, starts the plain
     * export directly. Otherwise it returns false and does nothing else.
     */
    public boolean showRewardedAd(){
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Bundle params = new Bundle();
            params.putString("adid",""+ Splash_Activity.config.getAdmobVideo());
            analytics.logEvent("AdMobVideoShow",params);
            rewardedAd.show();
            return true;
        }else if(rewardFailed){
            PlainExportTask conversionTask = new PlainExportTask();
            conversionTask.execute();
            return true;
        }
        return false;
    }

    /**
     * Creates the interstitial with the configured unit id. Closing it triggers a reload so a
     * later export can show another, and each load is logged to analytics.
     */
    private void initInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                GifVideoActivity.this.loadInterstitial();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString("adid",""+ Splash_Activity.config.getAdmobInter());
                analytics.logEvent("AdMobInterLoaded",params);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }
        });
    }

    /**
     * Loads only when no ad is loaded yet, and logs the attempt.
     */
    private void loadInterstitial(){
        if (interstitialAd != null && !interstitialAd.isLoaded()){
            Bundle params = new Bundle();
            params.putString("adid",""+ Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterLoading",params);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows nothing if the ad has not loaded; no retry is made here.
     */
    private void showInterstitial(){
        if (interstitialAd!=null && interstitialAd.isLoaded()){
            Bundle params = new Bundle();
            params.putString("adid",""+ Splash_Activity.config.getAdmobInter());
            analytics.logEvent("AdMobInterShow",params);
            interstitialAd.show();
        }
    }
}
