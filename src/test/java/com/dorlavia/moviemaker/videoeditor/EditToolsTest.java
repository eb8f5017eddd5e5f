package com.dorlavia.moviemaker.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.activity.VideoCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.ProcessUtils;

import static com.dorlavia.moviemaker.videoeditor.TestMedia.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7, 8, 11, 14, 16, 17: Crop, Convert, Mirror, Compress, Filter, Splitter, from the video list. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        video = TestMedia.video(new File(Tools.storage(), "in.mp4"), 3);
        ProcessUtils.init(RuntimeEnvironment.getApplication());
    }

    /** The file the next screen is started with, after that screen has opened. */
    private static File output(Intent next, Class<?> screen) throws Exception {
        assertNotNull("no next screen", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        String path = next.getData() != null ? next.getData().getPath() : next.getStringExtra("song");
        File out = new File(path);
        assertTrue("no output " + out, out.isFile());
        Tools.start(next);
        return out;
    }

    @Test
    public void cropTrimsThenCropsToTheCropperRectangle() throws Exception {
        Activity trim = Tools.openTool(7, video);
        // The trimmer loads the video half a second after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        trim.findViewById(R.id.toolbar_create).performClick();
        Intent toCrop = Tools.awaitNext(trim, 30);
        File trimmed = output(toCrop, VideoCropActivity.class);
        assertEquals(3.0, Double.parseDouble(probe(trimmed, "format=duration")), 0.2);

        Activity crop = Tools.start(toCrop);
        crop.findViewById(R.id.imgbtn_square).performClick();
        crop.findViewById(R.id.crop_save).performClick();
        File out = output(Tools.awaitNext(crop, 60), ShareActivity.class);
        // The square preset on a 4:3 video: the cropper's largest square, the video's full height.
        assertEquals("240\n240", probe(out, "stream=width,height"));
    }
}
