package com.dorlavia.moviemaker.videoeditor;

import java.io.File;
import java.io.IOException;

/** Makes test input with Debian's ffmpeg and reads outputs back with ffprobe. */
public final class TestMedia {

    private TestMedia() {
    }

    public static String run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + "\n" + out);
        }
        return out.trim();
    }

    /**
     * A 320x240 video of the given seconds with a sine sound track. No B-frames, as a phone's
     * camera records: with them ffmpeg's stream copy after an output -ss drops the lone keyframe
     * (its dts is below 0) and with it all the video.
     */
    public static File video(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-c:v", "libx264", "-bf", "0", "-pix_fmt", "yuv420p",
                "-c:a", "aac", file.getAbsolutePath());
        return file;
    }

    /** ffprobe's value of one entry, e.g. ("format=duration") or ("stream=codec_type"). */
    public static String probe(File file, String entry) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getAbsolutePath());
    }
}
