/*
 * Lets the user pick one of four mirror layouts for a trimmed stretch of a video and exports the
 * result with an external ffmpeg process. A save-button export runs two passes: ExportTask writes
 * the mirrored clip into a temp subfolder, then WatermarkTask lays a logo PNG over its
 * bottom-right corner and writes the final file. After a rewarded ad pays out, or when that ad
 * failed to load, ExportTask runs a single pass straight to the output folder with no logo. Both
 * tasks share the activity's fields for paths, the command array, the trim window and progress
 * state. Progress is read from the time= lines ffmpeg prints on stderr and drawn on a full-screen
 * dialog. A finished file is media-scanned and handed to ShareActivity with request code 99.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.app.Dialog;
import lombok.SneakyThrows;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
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
import android.view.WindowManager;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.List;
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

/**
 * Acts as the click handler for the back and save buttons and as the trimmer's trim and completion
 * listener; the ffmpeg tasks are inner classes, so they read and write the fields below directly.
 */
public class MirrorVideoActivity extends AppCompatActivity implements View.OnClickListener, CompletionListener, TrimVideoListener {

    private String videoPath;
    private K4LVideoTrimmer trimmer;
    private LinearLayout saveButton;

    private Dialog processDialog;
    private TextView progressText;
    private RoundedHorizontalProgressBar progressBar;

    /**
     * Matches ffmpeg stderr progress text such as time=00:01:05.50; the word boundaries anchor it
     * at time= and at the first digit, and the unescaped dot accepts any single character before
     * the hundredths.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    /**
     * Trim window read from the trimmer when save or the watermark button is pressed; durationMs
     * is endPos minus startPos in the trimmer's units, goes unchanged to ffmpeg's -t and is the
     * divisor of every progress percent.
     */
    private long startPos;
    private long endPos;
    private long durationMs;
    private Dialog saveDialog;

    LinearLayout backButton;

    /**
     * Handle of the ffmpeg run currently being read; each run method replaces it and destroys it
     * in its finally block.
     */
    private Process ffmpegProcess;
    /**
     * Last percent a parse produced, returned for stderr lines with no time= value so those lines
     * do not report zero.
     */
    private int lastPercent;
    /**
     * Reused by both tasks: ExportTask sets it first to the output folder and then to the clip
     * path, and WatermarkTask overwrites it the same way with the final file path; each
     * onPostExecute checks whatever its own doInBackground left here.
     */
    private String outputPath;
    /**
     * Argument vector for the next ffmpeg run, built by one of the four mirror builders or by
     * WatermarkTask and passed straight to Runtime.exec, so each element is one argument and no
     * shell quoting applies.
     */
    private String[] ffmpegCommand;
    private String savedPath;
    /**
     * Temp mirrored clip that WatermarkTask reads as its input; set only after a two-pass
     * ExportTask produced a non-empty file.
     */
    private String mirroredPath;
    private Uri shareUri;

    /**
     * videoWidth and videoHeight are the mirrored clip's size, read from its metadata before the
     * watermark pass; frameWidth and frameHeight come from one decoded source frame and stay 0 if
     * decoding fails.
     */
    private int frameWidth, frameHeight, videoWidth, videoHeight;
    /**
     * Pixel size of the decoded logo, subtracted from the mirrored size to place the overlay in
     * the bottom-right corner.
     */
    private int logoWidth, logoHeight;

    // Ad things
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;
    /**
     * Set only by onRewarded with a positive amount and consumed in onAdClosed, where it decides
     * whether the logo-free single-pass export starts.
     */
    private boolean rewardUnlocked;
    /**
     * Set when the rewarded ad fails to load; showRewardedAd then exports without the logo instead
     * of showing an ad, and nothing in this class sets it back to false.
     */
    private boolean adFailed;

    private Bitmap logoBitmap;
    /**
     * Absolute path of tmp.png once saveWatermarkImage has written it; stays null if the write
     * failed, and it is spliced into the watermark filter's movie= source.
     */
    String tmpImagePath = null;
    /**
     * Static, so it keeps its value across activity instances; it turns true after a successful
     * PNG write and is not reset here.
     */
    public static Boolean tmpImageReady = false;

    private ArrayList<Integer> markers = new ArrayList<>();

    private Button btnRight , btnLeft, btnTop, btnBottom;
    /**
     * Selected layout: 1 puts the flipped copy on the left, 2 on the right, 3 below and 4 above
     * the original. Starts at 1, the value the right button sets.
     */
    private int filterMode = 1;

    /**
     * True when the export must run the mirror pass and then the watermark pass. Only the save
     * button sets it to true.
     */
    private boolean secondPassPending;
    /**
     * Progress half marker for two-pass exports: ExportTask.onPreExecute resets it to 0 so the
     * mirror pass fills 0 to 50, and runFfmpegInBackground's finally block sets it to 1 so the
     * watermark pass fills 50 to 100.
     */
    private int exportPhase = 0;

    /**
     * Bitmap that saveWatermarkImage writes to tmp.png; onCreate points it at the decoded logo
     * just before that call.
     */
    private Bitmap watermarkBitmap = null;
    private FirebaseAnalytics analytics;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);

        // analytics is assigned before initAds because the ad setup logs events through it.
        analytics = FirebaseAnalytics.getInstance(this);


        // Order matters: bindViews finds the trimmer before setupTrimmer configures it, and
        // loadVideoPath fills videoPath before setupTrimmer and loadVideoFrameSize read it.
        initAds();
        bindViews();
        loadVideoPath();
        setupTrimmer();
        loadVideoFrameSize();
        btnRight = findViewById(R.id.btnright);
        btnLeft = findViewById(R.id.btnleft);
        btnTop = findViewById(R.id.btntop);
        btnBottom = findViewById(R.id.btnbottom);


        // Each mode button stores its layout number, clears all four highlights and then
        // highlights itself, so only the last tapped button shows a colour.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 1;
                resetModeButtons();
                btnRight.setBackground(getResources().getDrawable(R.drawable.bg_sea));
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 2;
                resetModeButtons();
                btnLeft.setBackground(getResources().getDrawable(R.drawable.bg_pink));
            }
        });
        btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 3;
                resetModeButtons();
                btnTop.setBackground(getResources().getDrawable(R.drawable.bg_yellow));
            }
        });
        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMode = 4;
                resetModeButtons();
                btnBottom.setBackground(getResources().getDrawable(R.drawable.bg_purple));

            }
        });


        // Watermark logo, written to a temp file for the ffmpeg overlay
        logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_edit_logo);
        // watermarkBitmap has to be set before saveWatermarkImage, which writes nothing while it
        // is null.
        logoWidth = logoBitmap.getWidth();
        logoHeight = logoBitmap.getHeight();
        watermarkBitmap = logoBitmap;
        saveWatermarkImage();
        // Built once here and reused; the trimmer's watermark button only shows it.
        setupSaveDialog();

    }

    /**
     * Starts the rewarded ad load from inside setupRewardedAd and the first interstitial load;
     * setupInterstitialAd must run first because loadInterstitialAd skips while the ad object is
     * null.
     */
    private void initAds() {
        setupRewardedAd();

        setupInterstitialAd(this);
        loadInterstitialAd();

    }

    /**
     * Writes the watermark to VideoEditor/TMPIMG/tmp.png under external storage, deleting any old
     * copy first so the file holds the current bitmap. The quality value 90 has no effect for PNG,
     * which is lossless. Any exception is swallowed, and then tmpImagePath and tmpImageReady keep
     * their earlier values.
     */
    private void saveWatermarkImage() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "VideoEditor/" + "TMPIMG/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, "tmp.png");
        if (file.exists()) {
            file.delete();
        }
        try {

            if (watermarkBitmap != null) {
                Log.e("print", "store: " + watermarkBitmap);
                FileOutputStream out = new FileOutputStream(file);
                watermarkBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                tmpImageReady = true;
                tmpImagePath = file.getAbsolutePath();
                Log.e("print", "store: " + tmpImagePath);

            }
        } catch (Exception e) {
        }


    }


    /**
     * Puts all four mode buttons back on the plain background; each click handler calls it before
     * highlighting its own button.
     */
    public void resetModeButtons() {
        btnRight.setBackground(getResources().getDrawable(R.drawable.bg_light));
        btnLeft.setBackground(getResources().getDrawable(R.drawable.bg_light));
        btnTop.setBackground(getResources().getDrawable(R.drawable.bg_light));
        btnBottom.setBackground(getResources().getDrawable(R.drawable.bg_light));
    }

    /**
     * Decodes one frame of the source to record its pixel size; on any failure, including a null
     * frame, the sizes stay unset, and the retriever is released in every case.
     */
    private void loadVideoFrameSize() {

        Bitmap bmp = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bmp = retriever.getFrameAtTime();

            frameHeight = bmp.getHeight();
            frameWidth = bmp.getWidth();

        } catch (Exception ignored) {
        } finally {
            releaseRetriever(retriever);
        }

    }

    /**
     * Release errors are ignored so cleanup inside finally blocks cannot replace the caller's
     * result with an exception.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Wires back and save to onClick and gives the trimmer's watermark button its own handler:
     * with a video and a non-empty selection it captures the trim window and opens the save
     * dialog, whose rewarded ad leads to the logo-free export.
     */
    public void bindViews() {
        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.mirror_save);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        trimmer.setClickWatermarkListener(new K4LVideoTrimmer.WatermarkClickListener() {
            @Override
            public void onWatermarkClick() {

                if (videoPath != null) {

                    startPos = trimmer.getLeftPos();
                    endPos = trimmer.getRightPos();
                    durationMs = endPos - startPos;


                    // A zero difference means no stretch is selected, so the dialog stays closed.
                    if (trimmer.getDiffrence() == 0) {
                        Toast.makeText(MirrorVideoActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        saveDialog.show();
                    }

                } else {
                    Toast.makeText(MirrorVideoActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    /**
     * Sets a maximum of 60*60 and a minimum of 1000 in the trimmer's own units, registers this
     * activity for trim and video events and sets the path, calling onLayoutDone last once every
     * setting is in place. Does nothing if the layout has no timeline view.
     */
    private void setupTrimmer() {
        if (trimmer != null) {
            trimmer.setMaxDuration(60 * 60);
            trimmer.setMinDuration(1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoPath(videoPath);
            trimmer.setOnProgressCallback(new ProgressCallback());
            trimmer.setOnCompleteCallback(new CompleteCallback());
            trimmer.onLayoutDone();
        }
    }

    /**
     * Reads the source path from the song intent extra; without it videoPath stays null and both
     * the save and watermark buttons only show a toast.
     */
    public void loadVideoPath() {
        if (getIntent().getStringExtra("song") != null) {
            videoPath = getIntent().getStringExtra("song");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Save starts the watermarked two-pass export: secondPassPending set to true makes
            // ExportTask write to the temp folder and hand its clip to WatermarkTask.
            case R.id.mirror_save:
                if (videoPath != null) {
                    startPos = trimmer.getLeftPos();
                    endPos = trimmer.getRightPos();
                    durationMs = endPos - startPos;
                    if (trimmer.getDiffrence() == 0) {
                        Toast.makeText(MirrorVideoActivity.this, "Select Video..", Toast.LENGTH_SHORT).show();
                    } else {
                        secondPassPending = true;
                        new ExportTask().execute();
                    }
                } else {
                    Toast.makeText(MirrorVideoActivity.this, "Select video..", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Second pass of a watermarked export: lays tmp.png over mirroredPath and writes a MirrorVid_
     * file named with the current millisecond time into the output folder, reporting through
     * runFfmpegInBackground while exportPhase is 1, so the bar covers 50 to 100.
     */
    class WatermarkTask extends AsyncTask<Void, Void, Void> {
        private WatermarkTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            outputPath = Environment.getExternalStorageDirectory()
                    .getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File f = new File(outputPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            outputPath = f.getAbsolutePath() + "/" + "MirrorVid_" + System.currentTimeMillis() + ".mp4";

            // The movie source loads the PNG, and overlay puts its top-left corner at the mirrored
            // size minus the logo size, so the logo sits flush in the bottom-right corner: a
            // 1280x360 clip with a 200x100 logo gives overlay=1080:260. -y lets ffmpeg overwrite
            // an existing output without prompting.
            ffmpegCommand = new String[]{
                    ProcessUtils.FFMPEG_PATH, "-y", "-i", mirroredPath,
                    "-vf", "movie=" + tmpImagePath + " [watermark]; [in][watermark] overlay=" + (videoWidth - logoWidth) + ":" + (videoHeight - logoHeight) + " [out]",
                    "-t", "" + durationMs, outputPath
            };

            runFfmpegInBackground();
            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + savedPath);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Success is judged only by the output file existing and being non-empty; ffmpeg's
            // exit status is not read.
            if (!new File(outputPath).exists() || new File(outputPath).length() == 0) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                Toast.makeText(MirrorVideoActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // Registers the final file with the media store so gallery apps list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {
                }
            });


            boolean dialogExists = (processDialog != null);
            if (processDialog.isShowing() & dialogExists) {
                processDialog.dismiss();
            }

            savedPath = outputPath;
            shareUri = Uri.parse(savedPath);
            // Request code 99 is the value onActivityResult checks to close this screen after
            // sharing.
            startActivityForResult(new Intent(MirrorVideoActivity.this, ShareActivity.class).setData(shareUri), 99);
            showInterstitialAd();


            // Empties the ProcessUtils temp folder once the final file is handed off; File.delete
            // removes files and empty folders only, so a non-empty subfolder stays.
            File myDir = new File(ProcessUtils.basePath + ProcessUtils.appFolder + ProcessUtils.tempFolder);

            if (myDir.isDirectory()) {
                String[] children = myDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(myDir, children[i]).delete();
                }
            }

        }
    }

    /**
     * True when the video exceeds width by height in either orientation, so a 1080x1920 portrait
     * clip counts as larger than 1280x720 just as 1920x1080 does; the test is strict, so exactly
     * 1280x720 is not larger. Missing size metadata gives false. Testing both orientations also
     * makes it irrelevant that getVideoSize stores height in x.
     */
    public boolean isVideoLargerThan(String videoPath, int width, int height) {
        Point size = getVideoSize(new File(videoPath));
        if (size != null && (size.x > width && size.y > height ||
                size.y > width && size.x > height)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored frame size as a Point with height in x and width in y, or null when
     * either metadata value is missing; rotation is not applied.
     */
    public Point getVideoSize(File videoFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFile.getAbsolutePath());
        String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        releaseRetriever(retriever);
        if (heightString == null || widthString == null) {
            return null;
        }
        Log.e("size", heightString + " " + widthString);

        return new Point(Integer.parseInt(heightString), Integer.parseInt(widthString));
    }

    /**
     * Reads the rotation tag in degrees; a missing tag yields 0, which the builders treat as an
     * unrotated video.
     */
    public static  int getVideoRotation(String filePath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(filePath);

        String rotationString = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        releaseRetriever(retr);
        if (rotationString == null) {
            return 0;
        } else {
            return Integer.valueOf(rotationString);
        }
    }

    /**
     * Builds layout 4: split sends one copy through vflip, pad doubles the height with that
     * flipped copy in the top half, and the unflipped copy is overlaid at H/2 in the bottom half.
     * Sources above 1280x720 are scaled to 640 wide, or 640 high when rotated; smaller ones are
     * halved in height, so 1280x720 becomes 640x360 and the output is 640x720.
     */
    public String[] buildVerticalMirrorCommand(String inputPath, String outputPath) {

        int videoRotation = 0;
        boolean isVideoLarger = isVideoLargerThan(inputPath, 1280, 720);
        String scaleFilter ;
        String rotatedScaleFilter ;
        if (isVideoLarger) {
            scaleFilter = "scale=640:-1";
            rotatedScaleFilter = "scale=-1:640";
        } else {
            scaleFilter = "scale=-1:ih/2";
            rotatedScaleFilter = "scale=-1:ih/2";
        }

        videoRotation = getVideoRotation(inputPath);

        List<String> commandOptions = new ArrayList<String>();
        commandOptions.add(ProcessUtils.FFMPEG_PATH);
        commandOptions.add("-i");
        commandOptions.add(inputPath);

        commandOptions.add("-filter_complex");
        // For 90 and 270 degree tags, transpose turns the frame clockwise (1) or counter-clockwise
        // (2) before scaling; the 180 case uses a transpose that passes landscape input through,
        // followed by rotate=PI, a half turn.
        if (videoRotation == 90) {
            commandOptions.add("transpose=1," + rotatedScaleFilter + ",split[bottom],vflip,pad=0:2*ih[top]; [top][bottom] overlay=0:H/2");

        } else if (videoRotation == 180) {
            commandOptions.add("transpose=1:landscape,rotate=PI," + scaleFilter + ",split[bottom],vflip,pad=0:2*ih[top]; [top][bottom] overlay=0:H/2");

        } else if (videoRotation == 270) {
            commandOptions.add("transpose=2,"  + rotatedScaleFilter + ",split[bottom],vflip,pad=0:2*ih[top]; [top][bottom] overlay=0:H/2");

        } else {
            commandOptions.add(scaleFilter + ",split[bottom],vflip,pad=0:2*ih[top]; [top][bottom] overlay=0:H/2");

        }

        // libx264 with the ultrafast preset on 5 threads favours encode speed over file size; -ss
        // and -t sit after the input, so they apply to the output: frames before startPos are
        // decoded and dropped, and writing stops after durationMs.
        commandOptions.add("-vcodec");
        commandOptions.add("libx264");
        commandOptions.add("-strict");
        commandOptions.add("experimental");
        commandOptions.add("-threads");
        commandOptions.add("" + 5);
        commandOptions.add("-preset");
        commandOptions.add("ultrafast");
        commandOptions.add("-ss");
        commandOptions.add("" + startPos);
        commandOptions.add("-t");
        commandOptions.add("" + durationMs);

        commandOptions.add(outputPath);
        return commandOptions.toArray(new String[commandOptions.size()]);
    }

    /**
     * Builds layout 2: the scaled frame is padded to twice its width with the original on the
     * left, and an hflip copy is overlaid at W/2 on the right. Smaller sources are halved in width
     * with scale=iw/2:-1, so 1280x720 becomes 640x360 and the output is 1280x360; rotated ones are
     * halved in height instead.
     */
    public String[] buildHorizontalMirrorCommand(String inputPath, String outputPath) {

        int videoRotation = 0;
        boolean isVideoLarger = isVideoLargerThan(inputPath, 1280, 720);
        videoRotation = getVideoRotation(inputPath);

        String scaleFilter = "scale=iw/2:-1";
        String rotatedScaleFilter = "scale=-1:ih/2";

        if (isVideoLarger) {
            scaleFilter = "scale=640:-1";
            rotatedScaleFilter = "scale=-1:640";
        }

        List<String> commandOptions = new ArrayList<String>();
        commandOptions.add(ProcessUtils.FFMPEG_PATH);
        commandOptions.add("-i");
        commandOptions.add(inputPath);

        commandOptions.add("-filter_complex");
        if (videoRotation == 90) {
            commandOptions.add("transpose=1," + rotatedScaleFilter + ",split[tmp],pad=2*iw:0[left]; [tmp]hflip[right]; [left][right] overlay=W/2:0");

        } else if (videoRotation == 180) {
            commandOptions.add("transpose=1:landscape,rotate=PI," + scaleFilter + ",split[tmp],pad=2*iw:0[left]; [tmp]hflip[right]; [left][right] overlay=W/2:0");

        } else if (videoRotation == 270) {
            commandOptions.add("transpose=2," + rotatedScaleFilter + ",split[tmp],pad=2*iw:0[left]; [tmp]hflip[right]; [left][right] overlay=W/2:0");

        } else {
            commandOptions.add(scaleFilter + ",split[tmp],pad=2*iw:0[left]; [tmp]hflip[right]; [left][right] overlay=W/2:0");

        }
        commandOptions.add("-vcodec");
        commandOptions.add("libx264");
        commandOptions.add("-strict");
        commandOptions.add("experimental");
        commandOptions.add("-threads");
        commandOptions.add("" + 5);
        commandOptions.add("-preset");
        commandOptions.add("ultrafast");
        commandOptions.add("-ss");
        commandOptions.add("" + startPos);
        commandOptions.add("-t");
        commandOptions.add("" + durationMs);

        commandOptions.add(outputPath);
        return commandOptions.toArray(new String[commandOptions.size()]);
    }

    /**
     * Builds layout 1, the mirror image of layout 2: the split copy labelled right stays unflipped
     * and is overlaid at W/2, while the other copy is flipped and padded so it fills the left
     * half. Scaling follows the same rules as buildHorizontalMirrorCommand.
     */
    public String[] buildHorizontalMirrorAltCommand(String inputPath, String outputPath) {

        int videoRotation = 0;
        boolean isVideoLarger = isVideoLargerThan(inputPath, 1280, 720);
        videoRotation = getVideoRotation(inputPath);

        String scaleFilter = "scale=iw/2:-1";
        String rotatedScaleFilter = "scale=-1:ih/2";

        if (isVideoLarger) {
            scaleFilter = "scale=640:-1";
            rotatedScaleFilter = "scale=-1:640";
        }

        List<String> commandOptions = new ArrayList<String>();
        commandOptions.add(ProcessUtils.FFMPEG_PATH);
        commandOptions.add("-i");
        commandOptions.add(inputPath);

        commandOptions.add("-filter_complex");
        if (videoRotation == 90) {
            commandOptions.add("transpose=1," + rotatedScaleFilter + ",split[right],hflip,pad=2*iw:0[left]; [left][right] overlay=W/2:0");

        } else if (videoRotation == 180) {
            commandOptions.add("transpose=1:landscape,rotate=PI," + scaleFilter + ",split[right],hflip,pad=2*iw:0[left]; [left][right] overlay=W/2:0");

        } else if (videoRotation == 270) {
            commandOptions.add("transpose=2," + rotatedScaleFilter + ",split[right],hflip,pad=2*iw:0[left]; [left][right] overlay=W/2:0");

        } else {
            commandOptions.add(scaleFilter + ",split[right],hflip,pad=2*iw:0[left]; [left][right] overlay=W/2:0");

        }
        commandOptions.add("-vcodec");
        commandOptions.add("libx264");
        commandOptions.add("-strict");
        commandOptions.add("experimental");
        commandOptions.add("-threads");
        commandOptions.add("" + 5);
        commandOptions.add("-preset");
        commandOptions.add("ultrafast");
        commandOptions.add("-ss");
        commandOptions.add("" + startPos);
        commandOptions.add("-t");
        commandOptions.add("" + durationMs);

        commandOptions.add(outputPath);
        return commandOptions.toArray(new String[commandOptions.size()]);
    }

    /**
     * Builds layout 3, the reverse of layout 4: the original fills the top of the doubled-height
     * pad and the vflip copy is overlaid at H/2 below it. Smaller sources use scale=-1:ih/2 for
     * every rotation, as in buildVerticalMirrorCommand.
     */
    public String[] buildVerticalMirrorAltCommand(String inputPath, String outputPath) {
        int videoRotation = 0;
        boolean isVideoLarger = isVideoLargerThan(inputPath, 1280, 720);
        videoRotation = getVideoRotation(inputPath);

        String scaleFilter = "scale=-1:ih/2";
        String rotatedScaleFilter = "scale=-1:ih/2";

        if (isVideoLarger) {
            scaleFilter = "scale=640:-1";
            rotatedScaleFilter = "scale=-1:640";
        }

        List<String> commandOptions = new ArrayList<String>();
        commandOptions.add(ProcessUtils.FFMPEG_PATH);
        commandOptions.add("-i");
        commandOptions.add(inputPath);

        commandOptions.add("-filter_complex");
        if (videoRotation == 90) {
            commandOptions.add("transpose=1," + rotatedScaleFilter + ",split[tmp],pad=0:2*ih[top]; [tmp]vflip[bottom]; [top][bottom] overlay=0:H/2");
            Log.e("rotate", videoRotation + "");

        } else if (videoRotation == 180) {
            commandOptions.add("transpose=1:landscape,rotate=PI," + scaleFilter + ",split[tmp],pad=0:2*ih[top]; [tmp]vflip[bottom]; [top][bottom] overlay=0:H/2");
            Log.e("rotate", videoRotation + "");

        } else if (videoRotation == 270) {
            commandOptions.add("transpose=2," + rotatedScaleFilter + ",split[tmp],pad=0:2*ih[top]; [tmp]vflip[bottom]; [top][bottom] overlay=0:H/2");
            Log.e("rotate", videoRotation + "");

        } else {
            commandOptions.add(scaleFilter + ",split[tmp],pad=0:2*ih[top]; [tmp]vflip[bottom]; [top][bottom] overlay=0:H/2");
            Log.e("rotate", videoRotation + "");

        }

        commandOptions.add("-vcodec");
        commandOptions.add("libx264");
        commandOptions.add("-strict");
        commandOptions.add("experimental");
        commandOptions.add("-threads");
        commandOptions.add("" + 5);
        commandOptions.add("-preset");
        commandOptions.add("ultrafast");
        commandOptions.add("-ss");
        commandOptions.add("" + startPos);
        commandOptions.add("-t");
        commandOptions.add("" + durationMs);
        commandOptions.add(outputPath);
        return commandOptions.toArray(new String[commandOptions.size()]);
    }

    /**
     * First or only pass of an export. onPreExecute shows a non-cancelable full-screen progress
     * dialog with a banner slot; doInBackground picks the output location from secondPassPending,
     * builds the command for filterMode and runs ffmpeg; onPostExecute either finishes a
     * single-pass export or measures the mirrored clip and starts WatermarkTask.
     */
    class ExportTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            // The previous two-pass run left the phase at 1, so it is reset here to make the
            // mirror pass report from 0 again.
            exportPhase = 0;
            processDialog = new Dialog(MirrorVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            processDialog.setContentView(R.layout.dialog_process);
            processDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            processDialog.setCancelable(false);
            progressText = (TextView) processDialog.findViewById(R.id.txtper);
            progressBar = (RoundedHorizontalProgressBar) processDialog.findViewById(R.id.progress_bar);
            FrameLayout frameLayout = (FrameLayout) processDialog.findViewById(R.id.native_ad);
            processDialog.show();
            AdBannerLoader.loadLargeBannerAd(MirrorVideoActivity.this, frameLayout);
        }

        @Override
        protected String doInBackground(String... params) {

            // Both the output folder and its temp subfolder are created if absent before ffmpeg
            // writes into either.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);

            File newDir = new File(outputPath + "/" + ProcessUtils.tempFolder);
            if (!newDir.exists()) {
                new File(outputPath + "/" + ProcessUtils.tempFolder).mkdirs();
            }

            File f = new File(outputPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            // Two-pass exports put the mirrored clip in the temp subfolder, so only the
            // watermarked file lands in the output folder; single-pass exports write the final
            // file there directly.
            if (secondPassPending) {
                outputPath = f.getAbsolutePath() + "/" + ProcessUtils.tempFolder + "/" + "MirrorVid_" + System.currentTimeMillis() + ".mp4";
                if (filterMode == 1) {
                    ffmpegCommand = buildHorizontalMirrorAltCommand(videoPath, outputPath);
                } else if (filterMode == 2) {
                    ffmpegCommand = buildHorizontalMirrorCommand(videoPath, outputPath);
                } else if (filterMode == 3) {
                    ffmpegCommand = buildVerticalMirrorAltCommand(videoPath, outputPath);
                } else if (filterMode == 4) {
                    ffmpegCommand = buildVerticalMirrorCommand(videoPath, outputPath);
                } else {
                    // filterMode is only ever set to 1 through 4 in this class, so this toast is
                    // reached only for other values.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Select option", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                outputPath = f.getAbsolutePath() + "/" + "MirrorVid_" + System.currentTimeMillis() + ".mp4";
                if (filterMode == 1) {
                    ffmpegCommand = buildHorizontalMirrorAltCommand(videoPath, outputPath);
                } else if (filterMode == 2) {
                    ffmpegCommand = buildHorizontalMirrorCommand(videoPath, outputPath);
                } else if (filterMode == 3) {
                    ffmpegCommand = buildVerticalMirrorAltCommand(videoPath, outputPath);
                } else if (filterMode == 4) {
                    ffmpegCommand = buildVerticalMirrorCommand(videoPath, outputPath);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Select option", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }


            // A single pass maps progress onto the full 0 to 100 range; the first of two passes
            // uses the half-range reader, which flips exportPhase to 1 when it ends.
            if (!secondPassPending) {
                runFfmpegWithProgress();
            } else {
                runFfmpegInBackground();
            }

            System.out.println("input = " + TextUtils.join(" ", ffmpegCommand));
            System.out.println("output = " + savedPath);

            return null;
        }

        @SneakyThrows
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A missing or empty output file means ffmpeg failed, whichever kind of export ran;
            // the dialog is closed and nothing else happens.
            if (!new File(outputPath).exists() || new File(outputPath).length() == 0) {
                if (processDialog != null && processDialog.isShowing()) {
                    processDialog.dismiss();
                }
                Toast.makeText(MirrorVideoActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
            } else if (!secondPassPending) {
                boolean dialogExists = (processDialog != null);
                if (processDialog.isShowing() & dialogExists) {
                    processDialog.dismiss();
                }
                savedPath = outputPath;
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{savedPath}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                shareUri = Uri.parse(savedPath);
                startActivityForResult(new Intent(MirrorVideoActivity.this, ShareActivity.class)
                        .setData(shareUri), 99);
                showInterstitialAd();

            } else {
                // This branch leaves the progress dialog open so WatermarkTask continues the same
                // bar from 50 and dismisses it when done.
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(outputPath);
                // The watermark offsets use the mirrored size, not the source size.
                videoWidth = Integer.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = Integer.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                retr.release();
                mirroredPath = outputPath;
                new WatermarkTask().execute();
            }
        }
    }

    /**
     * Always reports RESULT_OK, even when nothing was exported.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from ShareActivity, started with request code 99, closes this screen as well
        // and passes RESULT_OK upward.
        if (resultCode == RESULT_OK && requestCode == 99) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * pausedByActivity marks that onPause, not the user, stopped playback, so only that case
     * resumes on return; the flag is cleared either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.trimmer.pausedByActivity) {
            this.trimmer.resumeVideo(true);
        }
        this.trimmer.pausedByActivity = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.trimmer.pauseVideo();
        this.trimmer.pausedByActivity = true;
    }


    /**
     * Empty callback class handed to the trimmer as its completion listener; it adds no behaviour.
     */
    public class CompleteCallback implements CompleteListener {
    }

    /**
     * Runs ffmpegCommand as a child process and feeds each stderr line, where ffmpeg prints
     * progress, to the half-range parser. The inner loop reads until end of stream, and the outer
     * loop then checks whether the process has finished. The finally block destroys the process
     * and sets exportPhase to 1, so the next run on this path reports in the upper half.
     */
    private void runFfmpegInBackground() {
        try {

            for (String s : ffmpegCommand) {
                Log.e("print", "showProgress: " + s);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (true) {
                if (ProcessUtils.isFinished(ffmpegProcess)) {
                    break;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    parseProgressInBackground(line);
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            ProcessUtils.destroy(ffmpegProcess);
            exportPhase = 1;
        }
    }

    /**
     * Turns one stderr line into progress. Lines without time= return lastPercent unchanged. Each
     * match is converted to seconds, e.g. time=00:01:05.50 gives 0*3600 + 1*60 + 5.5 = 65.5, and
     * passed to updateProgressHalf; the last match on the line sets lastPercent. The caller
     * ignores the return value.
     */
    private int parseProgressInBackground(String result) {
        int percent = 0;
        Matcher matcher = Pattern.compile(timePattern).matcher(result);
        if (TextUtils.isEmpty(result) || !result.contains("time=")) {
            return lastPercent;
        }

        while (matcher.find()) {
            String timeMatch = matcher.group();
            timeMatch = timeMatch.substring(timeMatch.lastIndexOf('=') + 1);
            String[] splittedTime = timeMatch.split(":");
            float secondToEncode = (Float.valueOf(splittedTime[0]) * 3600 + Float.valueOf(splittedTime[1]) *
                    60 + Float.valueOf(splittedTime[2]));
            percent = (int) (((float) 100) * secondToEncode / (float) durationMs);
            updateProgressHalf(secondToEncode);
        }
        lastPercent = percent;
        return percent;
    }

    /**
     * Maps encoded seconds onto half the bar as 50*seconds/durationMs: with durationMs 20 and 5
     * seconds done that is 12.5, shown as 12 in phase 0 and 62 in phase 1. The update is posted to
     * the main looper because the caller runs on the task's worker thread, and the inner
     * runOnUiThread then runs at once.
     */
    private void updateProgressHalf(final float seconds) {

        final double percent = 50.0 * seconds / (double) durationMs;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (exportPhase == 0) {
                            progressText.setText("" + (int) percent);
                            progressBar.animateProgress((int) seconds, 0, (int) percent);
                        } else {
                            progressText.setText("" + (int) ((double) 50 + percent));
                            progressBar.animateProgress((int) seconds, 0, (int) ((double) 50 + percent));
                        }
                    }
                });
            }
        });
    }

    /**
     * Single-pass counterpart of runFfmpegInBackground: the same process loop, but each stderr
     * line is logged and parsed onto the full 0 to 100 range, and exportPhase is left alone. The
     * value per, 25 plus three quarters of the parsed percent (40 gives 55), is only logged.
     */
    private void runFfmpegWithProgress() {
        try {

            for (String s : ffmpegCommand) {
                Log.e("print", "showProgress: " + s);
            }
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(ffmpegCommand);
            while (true) {
                if (ProcessUtils.isFinished(ffmpegProcess)) {
                    break;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    } else {
                        Log.e("process", line);
                    }

                    int per = (int) (25 + (((float) 75 * parseProgress(line)) / (float) 100));
                    Log.e("per", per + "");
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            ProcessUtils.destroy(ffmpegProcess);
        }
    }

    /**
     * Same parsing as parseProgressInBackground, plus logging, but it reports through
     * updateProgress so one pass fills the whole bar.
     */
    private int parseProgress(String result) {
        int percent = 0;
        Matcher matcher = Pattern.compile(timePattern).matcher(result);
        if (TextUtils.isEmpty(result) || !result.contains("time=")) {
            Log.e("time", "not contain time " + result);
            return lastPercent;
        }

        while (matcher.find()) {
            String timeMatch = matcher.group();
            timeMatch = timeMatch.substring(timeMatch.lastIndexOf('=') + 1);
            String[] splittedTime = timeMatch.split(":");
            float secondToEncode = (Float.valueOf(splittedTime[0]) * 3600 + Float.valueOf(splittedTime[1]) *
                    60 + Float.valueOf(splittedTime[2]));
            Log.e("time", "totalSecond:" + secondToEncode);

            percent = (int) (((float) 100) * secondToEncode / (float) durationMs);
            Log.e("time", "endPos:" + durationMs);

            updateProgress(secondToEncode);
        }
        lastPercent = percent;
        return percent;
    }

    /**
     * Computes 100*seconds/durationMs and posts it to the UI thread; 5 seconds of 20 gives 25.
     */
    private void updateProgress(final float seconds) {
        final double percent = 100.0 * seconds / (double) durationMs;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressText.setText("" + (int) percent);
                        progressBar.animateProgress((int) seconds, 0, (int) percent);
                    }
                });
            }
        });
    }

    /**
     * Builds the full-screen dialog offering the rewarded ad; the close icon dismisses it, and the
     * save_ad row calls showRewardedAd, which shows the ad or, after a load failure, exports
     * without the logo.
     */
    private void setupSaveDialog() {
        saveDialog = new Dialog(MirrorVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        saveDialog.setContentView(R.layout.dailog_create);
        saveDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Consumes every key event except the release of the back key, which is left to the
        // dialog's default handling.
        saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                return !(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
            }
        });

        ImageView closeDialog = (ImageView) saveDialog.findViewById(R.id.closedialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
        LinearLayout saveAd = (LinearLayout) saveDialog.findViewById(R.id.save_ad);
        saveAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedAd();
            }
        });
    }

    /**
     * Creates the rewarded ad and its listener, then starts the first load. onRewarded sets
     * rewardUnlocked, onVideoCompleted closes the save dialog, and onAdClosed starts a single-pass
     * ExportTask if the reward arrived or otherwise asks the user to watch the whole video. A new
     * ad load is requested after every close.
     */
    public void setupRewardedAd() {
        rewardedAd = RewardedVideoAdFactory.getInstance(this);
        rewardedAd.setListener(new RewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                Bundle b = new Bundle();
                b.putString("adid", Splash_Activity.config.getAdmobVideo() + "");
                analytics.logEvent("AdMobVideoLoaded", b);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onAdClosed() {
                if(rewardUnlocked) {
                    rewardUnlocked = false;
                    secondPassPending = false;
                    new ExportTask().execute();
                    loadRewardedAd();
                }else {
                    Toast.makeText(MirrorVideoActivity.this, "Make sure you watch full video or try again.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }



            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onVideoCompleted() {
                saveDialog.dismiss();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Only a non-null reward with a positive amount unlocks the export.
                if ((rewardItem != null) && (rewardItem.getAmount() > 0)) {
                    rewardUnlocked = true;
                }
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                Toast.makeText(MirrorVideoActivity.this, "failed", Toast.LENGTH_SHORT).show();
                // Once set, later save_ad taps export directly instead of waiting for an ad.
                adFailed = true;
                Log.e("print", "onRewardedVideoAdFailedToLoad: " + errCode);
            }
        });
        loadRewardedAd();
    }

    /**
     * Requests an ad only when none is ready, logging the attempt with the unit id from
     * Splash_Activity.config.
     */
    public void loadRewardedAd() {
        if (rewardedAd != null && !rewardedAd.isLoaded()) {
            Bundle b = new Bundle();
            b.putString("adid", Splash_Activity.config.getAdmobVideo() + "");
            analytics.logEvent("AdMobVideoLoading", b);
            rewardedAd.loadAd(Splash_Activity.config.getAdmobVideo(),
                    new AdRequest.Builder().build());
        }
    }

    /**
     * Returns true when it showed the ad or started the logo-free export because loading had
     * failed; returns false and does nothing while an ad is still loading.
     */
    public boolean showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            Bundle b = new Bundle();
            b.putString("adid", Splash_Activity.config.getAdmobVideo() + "");
            analytics.logEvent("AdMobVideoShow", b);
            rewardedAd.show();
            return true;
        }
        if(adFailed){
            secondPassPending = false;
            new ExportTask().execute();
            return true;

        }else {
            return false;
        }
    }

    /**
     * Creates the interstitial with the configured unit id; its listener logs loads and requests a
     * new ad after each close, so one starts loading for the next finished export.
     */
    private void setupInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Splash_Activity.config.getAdmobInter());

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                Bundle b = new Bundle();
                b.putString("adid", Splash_Activity.config.getAdmobInter() + "");
                analytics.logEvent("AdMobInterLoaded", b);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
               loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                super.onAdFailedToLoad(errCode);
            }
        });


    }

    /**
     * Skips the request when an ad is already loaded, so repeated calls do not replace a ready ad.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Bundle b = new Bundle();
            b.putString("adid", Splash_Activity.config.getAdmobInter() + "");
            analytics.logEvent("AdMobInterLoading", b);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Called after each finished export alongside the ShareActivity launch; if no ad has loaded,
     * nothing is shown and nothing is retried here.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {

            Bundle b = new Bundle();
            b.putString("adid", Splash_Activity.config.getAdmobInter() + "");
            analytics.logEvent("AdMobInterShow", b);
            interstitialAd.show();
        }


    }

    /**
     * Empty callback class handed to the trimmer as its progress listener; it adds no behaviour.
     */
    public class ProgressCallback implements ProgressListener { }

    /**
     * Empty callback types; the trimmer receives instances of the classes above that implement
     * them.
     */
    public interface CompleteListener { }

    public interface ProgressListener { }

    /**
     * Completion callback required by CompletionListener; it does nothing here.
     */
    @Override
    public void onComplete() {}
}
