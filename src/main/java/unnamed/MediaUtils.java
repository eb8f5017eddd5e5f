/*
 * Reads a video's bitrate and turns it into size figures for compression. scaleSize maps quality
 * codes 6, 7 and 8 to 75, 50 and 25 percent, and leaves any other code at full size. The
 * estimators apply that to the bitrate, divide by 8 to get bytes and multiply by the duration. The
 * formatters divide by 1024 twice and print KB below 1024 KB, otherwise MB to two decimals. Two
 * methods express a size as how many percent smaller it is than the file on disk.
 */
package unnamed;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class MediaUtils {

    public static String getBitrate(String filePath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(filePath);
        String bitrate = metaRetriever.
                extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitrate;
    }

    public static long scaleSize(long originalSize, int quality) {
        double scaledSize;

        switch (quality) {
            case 6:
                // Example: quality 6 on 1000000 gives 750000.
                scaledSize = originalSize * 0.75f;
                break;

            case 7:
                scaledSize = originalSize * 0.5f;
                break;

            case 8:
                scaledSize = originalSize * 0.25f;
                break;

            default:
                scaledSize = originalSize;
                break;
        }

        // The cast truncates any fraction toward zero.
        return (long) scaledSize;
    }

    public static String formatFileSize(String filePath) {
        DecimalFormat df = new DecimalFormat("#.##");
        long bytes = new File(filePath).length();

        // Integer division drops any partial kilobyte before MB is computed. Example: 1572864
        // bytes gives 1536 KB, shown as 1.5MB, and 512000 bytes gives 500KB.
        long kb = bytes / 1024;
        double mb = (double) kb / 1024.0;

        if (kb >= 1024) {
            return df.format(mb) + "MB";
        } else {
            return kb + "KB";
        }
    }

    /**
     * Same thresholds as formatFileSize, applied to a byte count already known; a null Long fails
     * on unboxing.
     */
    static String formatSize(Long bytes) {
        DecimalFormat df = new DecimalFormat("#.##");
        long kb = bytes / 1024;
        double mb = (double) kb / 1024.0;

        if (kb >= 1024) {
            return df.format(mb) + "MB";
        } else {
            return kb + "KB";
        }
    }

    public static String estimateSize(String path, int duration, int quality) {
        // extractMetadata returns null when the file has no bitrate, and parseLong then throws
        // NumberFormatException.
        long bitrate = Long.parseLong(getBitrate(path));
        long scaled = scaleSize(bitrate, quality);
        // Example: bitrate 2000000 at quality 7 gives 1000000, which is 125000 bytes per unit of
        // duration. A duration of 10 gives 1250000 bytes, shown as 1.19MB.
        return formatSize((scaled / 8) * duration);
    }


    public static String estimateReductionPercent(String originalPath, int duration, int quality) {
        long bitrate = Long.parseLong(getBitrate(originalPath));
        Long compressed = (scaleSize(bitrate, quality) / 8) * duration;
        // Example: an estimate of 1250000 bytes against a 5000000-byte file gives 75.
        Float ratio = 100 - (compressed / Float.valueOf(new File(originalPath).length())) * 100f;
        return String.valueOf(Math.round(ratio));
    }

    public static String getReductionPercent(String file, int desiredSizeMB) {
        // The 1024L factors make the product a long, so large MB values do not overflow an int.
        // Example: 10 MB against a 20971520-byte file gives 50; a target larger than the file
        // gives a negative result.
        long targetSize = desiredSizeMB * 1024L * 1024L;
        Float percentage = 100 - (Float.valueOf(targetSize) / Float.valueOf(new File(file).length())) * 100f;
        return String.valueOf(Math.round(percentage));
    }

    public static String getFileExtension(String filePath) {
        // With no dot, lastIndexOf gives -1 and the +1 turns it into 0, so the whole trimmed path
        // is returned. Example: " movie.mp4 " gives mp4.
        int lastDot = filePath.trim().lastIndexOf(".") + 1;
        int end = filePath.trim().length();
        return filePath.trim().substring(lastDot, end);
    }

}
