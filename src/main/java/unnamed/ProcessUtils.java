package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's ffmpeg program, the helpers the tools run it with, the folder names they write under
 * and the ranges one screen hands to the next.
 */
public class ProcessUtils {

    /** Where every tool runs ffmpeg from. */
    public static final String FFMPEG_PATH = "/data/data/com.dorlavia.moviemaker.videoeditor/ffmpeg";

    public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String basePath = storageRoot;
    public static String rootPath = storageRoot;
    public static String pathSeparator = "/";
    /** The app's folder under the storage root, as a path piece between two separators. */
    public static String appFolder = "/VideoEditor/";
    /** Intermediate files; each tool empties it once its result is handed on. */
    public static String tempFolder = "TempVideoEditor";
    public static String OUTPUT_FOLDER = "TrimVideo";
    public static String outputFolder = "TrimVideo";
    public static String subFolder = "Video";
    public static String folderName = "ImageToVideo";
    public static String videoFolder = "ImageToVideo";
    public static String imageFolder = "VideoToImages";
    public static String defaultFont = "font.ttf";
    public static StrictMode.VmPolicy defaultSettings = new StrictMode.VmPolicy.Builder().build();

    // Ranges in seconds, set by one tool's screen and read when it builds its command.
    public static int rangeStart, rangeLength, audioStart, audioDuration;
    public static int trimStartSec, trimLengthSec, audioStartSec, audioLengthSec;
    public static int videoStartSeconds, videoLengthSeconds, audioStartSeconds, audioLengthSeconds;

    /** Installs the bundled ffmpeg from the assets where the tools run it, as an executable. */
    public static void init(Context context) {
        try {
            File ffmpeg = new File(FFMPEG_PATH);
            ffmpeg.getParentFile().mkdirs();
            InputStream input = context.getAssets().open("ffmpeg");
            try {
                new FileCopier(input, FFMPEG_PATH).copyToFile();
            } finally {
                input.close();
            }
            ffmpeg.setExecutable(true, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Lets files go out as file:// Uris. */
    public static void configure(StrictMode.VmPolicy policy) {
        StrictMode.setVmPolicy(policy);
    }

    /** Milliseconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(long millis) {
        int seconds = (int) (millis / 1000);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    public static String formatTime(long millis) {
        return formatDuration(millis);
    }

    /** True once the process has exited. */
    public static boolean isProcessCompleted(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static boolean isFinished(Process process) {
        return isProcessCompleted(process);
    }

    public static boolean isProcessFinished(Process process) {
        return isProcessCompleted(process);
    }

    public static boolean isProcessDone(Process process) {
        return isProcessCompleted(process);
    }

    public static boolean isCompleted(Process process) {
        return isProcessCompleted(process);
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }

    public static void destroy(Process process) {
        destroyProcess(process);
    }

    public static void closeProcess(Process process) {
        destroyProcess(process);
    }

    public static void release(Process process) {
        destroyProcess(process);
    }
}
