/*
 * Tests five tools that work on a range of a 6 s video. Each test opens a tool by its list
 * position with Tools.openTool, drags the trimmer's two thumbs inwards and presses the tool's save
 * control. It then waits for the screen the tool starts and checks the written file through
 * probe's answers. Images instead ends the tool with a result and fills a folder. Two tests cover
 * only the input check and the logo's dialog. All tests share the storage root and input video
 * that setUp makes before each one.
 */
package com.dorlavia.moviemaker.videoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorlavia.moviemaker.videoeditor.activity.AudioPlayer;
import com.dorlavia.moviemaker.videoeditor.activity.GIFPreview1Activity;
import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.vidtrim.view.RangeSeekBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.ProcessUtils;

import static com.dorlavia.moviemaker.videoeditor.TestMedia.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 0, 4, 12, 13 and 15: Video Trim, Video to Mp3, Mute, Gif, Video to Images, each on 1..4 s of a 6 s video. */
@RunWith(RobolectricTestRunner.class)
public class TrimToolsTest {

    /**
     * Root folder from Tools.storage(); the Video to Images test reads its output folder from
     * here.
     */
    private File storage;
    private File video;

    @Before
    public void setUp() throws Exception {
        // Done before any tool is opened, since the tools are started only after this setup.
        ProcessUtils.init(RuntimeEnvironment.getApplication());
        storage = Tools.storage();
        // Six seconds long; each test expects 3 s of output from the dragged range.
        video = TestMedia.video(new File(storage, "DCIM/Camera/in.mp4"), 6);
    }

    /** Opens the tool, waits for its trimmer's player and drags the range's thumbs a fifth inwards: 1..4 s. */
    private static Activity openWithRange(int position, File video) throws Exception {
        Activity tool = Tools.openTool(position, video);
        // One second of main-looper time lets the trimmer's player start, so the bar is ready
        // before it is dragged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RangeSeekBarView bar = tool.findViewById(R.id.timeLineBar);
        // Both drags are in pixels of this width; for example, w = 500 moves the left thumb from 1
        // to 100 and the right one from 499 to 399.
        int w = bar.getWidth();
        Tools.drag(bar, 1, w / 5f);
        Tools.drag(bar, w - 1, w - 1 - w / 5f);
        return tool;
    }

    private static double duration(File file) throws Exception {
        // probe prints the duration as a decimal number of seconds, parsed here as is.
        return Double.parseDouble(probe(file, "format=duration"));
    }

    @Test
    public void trimCutsTheRangeWithTheLogoAndOpensShare() throws Exception {
        Activity trim = openWithRange(0, video);
        trim.findViewById(R.id.toolbar_create).performClick();
        // The limit of 60 covers the encoding, which finishes before the next screen starts.
        Intent next = Tools.awaitNext(trim, 60);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getData().getPath());
        // One line per stream in stream order, so the cut keeps both the video and the audio
        // track.
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        // The range covers 3 s, and 0.2 s of slack absorbs frame and packet rounding at the cut
        // points.
        assertEquals(3, duration(out), 0.2);
        // The new file is scanned, and the screen stays for Share's answer, which closes it.
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner is given the same URI string that the Share intent carries as its data.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(next.getData().toString()));
        assertFalse(trim.isFinishing());
        // Share's OK result is fed back by hand; only then does the trim screen finish.
        shadowOf(trim).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(trim.isFinishing());
        // Also checks that the Share screen can be started from the intent it was given.
        Tools.start(next);
    }

    @Test
    public void videoToMp3WritesTheRangesAudioAndOpensThePlayer() throws Exception {
        // The audio is copied from the keyframe before the start, so the input has one a second, as a camera's has.
        File keyed = new File(storage, "DCIM/Camera/keyed.mp4");
        // Re-encodes the video with a group of 25 frames and copies the audio unchanged into
        // keyed.mp4.
        TestMedia.run("ffmpeg", "-v", "error", "-i", video.getPath(), "-g", "25", "-c:a", "copy", keyed.getPath());
        Activity mp3 = openWithRange(4, keyed);
        mp3.findViewById(R.id.mp3_save).performClick();
        Intent next = Tools.awaitNext(mp3, 60);
        assertEquals(AudioPlayer.class.getName(), next.getComponent().getClassName());
        // The player gets the file as a path in the "song" extra, not as intent data.
        File out = new File(next.getStringExtra("song"));
        assertEquals("audio", probe(out, "stream=codec_type"));
        assertEquals(3, duration(out), 0.2);
        Tools.start(next);
    }

    @Test
    public void muteWritesTheRangeWithoutSoundAndOpensShare() throws Exception {
        Activity mute = openWithRange(12, video);
        mute.findViewById(R.id.mute_save).performClick();
        Intent next = Tools.awaitNext(mute, 60);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getData().getPath());
        assertEquals("video", probe(out, "stream=codec_type"));
        assertEquals(3, duration(out), 0.2);
        Tools.start(next);
    }

    @Test
    public void gifWritesTheRangeAsGifAndPreviewsIt() throws Exception {
        Activity gif = openWithRange(13, video);
        // The GIF tool's save button has the same id as the mute tool's.
        gif.findViewById(R.id.mute_save).performClick();
        Intent next = Tools.awaitNext(gif, 60);
        assertEquals(GIFPreview1Activity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("videourl"));
        assertEquals("gif", probe(out, "format=format_name"));
        // The GIF keeps the input's 320 by 240 frame size.
        assertEquals("320\n240", probe(out, "stream=width,height"));
        assertEquals(3, duration(out), 0.2);
        // The preview loads the GIF when its window gets the focus, as it does once the screen shows.
        ImageView shown = Robolectric.buildActivity(GIFPreview1Activity.class, next).setup().windowFocusChanged(true).get().findViewById(R.id.imgGif);
        // Polls at most 100 times, each with 100 ms of looper time and 100 ms of real sleep, so
        // work on other threads can also finish.
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertNotNull(shown.getDrawable());
    }

    @Test
    public void videoToImagesWritesOneFramePerSecondChosen() throws Exception {
        Activity images = openWithRange(15, video);
        ((EditText) images.findViewById(R.id.edtSecond)).setText("1");
        images.findViewById(R.id.btnDone).performClick();
        // This tool finishes itself with a result instead of starting another screen.
        Tools.awaitUntil(() -> images.isFinishing(), 60);
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        File[] frames = new File(storage, "VideoEditor/VideoToImages").listFiles();
        assertEquals(3, frames.length);
        // listFiles gives no fixed order, so only a property shared by every frame is checked on
        // the first.
        assertEquals("320\n240", probe(frames[0], "stream=width,height"));
    }

    @Test
    public void videoToImagesWithoutAnIntervalAsksForIt() throws Exception {
        Activity images = openWithRange(15, video);
        images.findViewById(R.id.btnDone).performClick();
        // Lets the posted toast show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());
        assertFalse(images.isFinishing());
    }

    @Test
    public void videoToImagesLogoOpensTheAdDialog() throws Exception {
        Activity images = openWithRange(15, video);
        // The logo view opens a dialog, and its close button must dismiss it.
        images.findViewById(R.id.bitmap).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.closedialog).performClick();
        assertFalse(dialog.isShowing());
    }
}
