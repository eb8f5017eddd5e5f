/*
 * Checks that ProcessUtils.init leaves an executable ffmpeg at FFMPEG_PATH, and that a command run
 * through it writes a sound-free copy of a 2 s video. The command is polled with
 * isProcessCompleted and then ended with destroyProcess. ffprobe then reads the output back: it
 * must hold only a video stream, within 0.1 s of 2 s long.
 */
package com.dorlavia.moviemaker.videoeditor;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.Host;
import unnamed.ProcessUtils;

import static com.dorlavia.moviemaker.videoeditor.TestMedia.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsTest {

    @Test
    public void initInstallsFfmpegThatRunsAToolCommand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Deleting the binary first means the canExecute check below sees what init put there, not
        // a file left by an earlier run.
        new File(ProcessUtils.FFMPEG_PATH).delete();
        ProcessUtils.init(app);
        assertTrue(new File(ProcessUtils.FFMPEG_PATH).canExecute());

        File in = TestMedia.video(new File(Host.storage(), "in.mp4"), 2);
        File out = new File(Host.storage(), app.getString(R.string.folder_name) + "/muted.mp4");
        out.getParentFile().mkdirs();
        // As the Convert tool runs it: the old build's -sameq is dropped by the stand-in.
        Process p = Runtime.getRuntime().exec(new String[]{ProcessUtils.FFMPEG_PATH, "-y", "-i", in.getPath(),
                "-an", "-sameq", "-c:v", "copy", out.getPath()});
        while (!ProcessUtils.isProcessCompleted(p)) {
            // Draining stderr on each pass keeps the process from blocking on a full pipe while
            // the loop polls it.
            p.getErrorStream().transferTo(java.io.OutputStream.nullOutputStream());
        }
        ProcessUtils.destroyProcess(p);
        assertEquals(0, p.exitValue());
        assertEquals("video", probe(out, "stream=codec_type"));
        assertEquals(2.0, Double.parseDouble(probe(out, "format=duration")), 0.1);
    }
}
