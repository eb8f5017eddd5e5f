/*
 * Robolectric tests that drive the Merge and Collage tools from the main screen to their finished
 * files. Each test makes its input videos with ffmpeg in the storage folder from Tools and opens a
 * tool through MainActivity's item click. It then taps through the picker and editor screens,
 * idling the main looper while progress dialogs run. The result is checked through the next
 * started screen's intent and by probing the file's duration, size and, for Merge, the brightness
 * of its first frame. ProcessUtils is initialised with the application before each test, so it is
 * ready before any tool opens.
 */
package com.dorlavia.moviemaker.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.dorlavia.moviemaker.videoeditor.activity.AudioVideoMixerActivity;
import com.dorlavia.moviemaker.videoeditor.activity.MainActivity;
import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.videocollage.SelectCollageFragment;
import com.dorlavia.moviemaker.videoeditor.videojoiner.SelectVideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.MediaFileUtils;
import unnamed.ProcessUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 9: Collage and Merge, from Main's tool item. */
@RunWith(RobolectricTestRunner.class)
public class CollageMergeTest {
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = Tools.storage();
        ProcessUtils.init(RuntimeEnvironment.getApplication());
    }

    /** Main's tool item at position opens its picker. */
    private Activity openFromMain(int position) throws Exception {
        // Main is started, its item click makes it request the tool's screen, and that request is
        // started in turn; callers cast the result to the picker they expect, 9 for Merge and 5
        // for Collage.
        MainActivity main = (MainActivity) Tools.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.onItemClick(position);
        return Tools.start(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the thumbnails of the merge picker's grid at the given indexes, in order. */
    private static void pick(SelectVideoFragment picker, int... items) {
        GridView grid = picker.findViewById(R.id.grid_select_video);
        for (int i : items) {
            // Each item view is built straight from the adapter and its thumbnail is clicked, so
            // the tap reaches the listener the adapter sets on it.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivThumbImg).performClick();
        }
    }

    /** Idles the main looper until the latest progress dialog is gone. */
    private static void awaitDialog(int seconds) throws InterruptedException {
        // Polls ten times a second, so 60 seconds allow 600 checks of 100 ms; the loop ends early
        // once the dialog is no longer showing.
        for (int i = 0; i < seconds * 10 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One more idle runs whatever the dialog's closing posted, including after a timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The mean luma of the video's first frame from the given second on. */
    private static int luma(File video, int second) throws Exception {
        String out = TestMedia.run("ffmpeg", "-v", "error", "-ss", "" + second, "-i", video.getPath(), "-frames:v", "1",
                "-vf", "signalstats,metadata=print:key=lavfi.signalstats.YAVG:file=-", "-f", "null", "-");
        // ffmpeg prints the frame's YAVG as metadata on stdout; the text after "YAVG=" up to the
        // first whitespace is parsed and truncated, so 66.4 gives 66.
        return (int) Double.parseDouble(out.substring(out.indexOf("YAVG=") + 5).split("\\s")[0]);
    }

    @Test
    public void mergeJoinsTheTwoRangesShown() throws Exception {
        // Each second of a is a shade of its own, with a key frame each second, as a camera records.
        File a = new File(storage, "a.mp4");
        // Luma rises by 50 a second from 16, so a frame from second 1 has luma 66 and tells which
        // second it came from; -g 25 at 25 fps puts a key frame on each second and -bf 0 leaves
        // out B-frames.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=s=320x240:r=25:d=6,geq=lum=50*floor(T)+16:cb=128:cr=128",
                "-f", "lavfi", "-i", "sine=duration=6", "-shortest", "-c:v", "libx264", "-g", "25", "-bf", "0", "-pix_fmt", "yuv420p",
                "-c:a", "aac", a.getPath());
        TestMedia.video(new File(storage, "b.mp4"), 4);
        SelectVideoFragment picker = (SelectVideoFragment) openFromMain(9);
        pick(picker, 0, 1);
        picker.findViewById(R.id.btn_select_video_done).performClick();
        Activity joiner = Tools.start(shadowOf(picker).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a's range 1..4 s; b then shows its whole 4 s.
        View bar = joiner.findViewById(R.id.timeLineBar);
        // The bar spans a's 6 s: the left handle is dragged to 1.1/6 of its width (1.1 s) and the
        // right one to 4.1/6 (4.1 s), a little past the whole seconds.
        Tools.drag(bar, 2, bar.getWidth() * 1.1f / 6);
        Tools.drag(bar, bar.getWidth() - 10, bar.getWidth() * 4.1f / 6);
        joiner.findViewById(R.id.done_vid1).performClick();
        // A progress dialog follows the first tap and must close before the second tap on the same
        // button leads on to the next screen.
        awaitDialog(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        joiner.findViewById(R.id.done_vid1).performClick();
        Intent next = Tools.awaitNext(joiner, 60);
        assertEquals(AudioVideoMixerActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getData().getPath());
        assertTrue(out.exists());
        // About 3 s of a plus all 4 s of b give 7 s.
        assertEquals(7.0, Double.parseDouble(TestMedia.probe(out, "format=duration")), 0.2);
        assertEquals("720,404", TestMedia.probe(out, "stream=width,height").replace('\n', ','));
        // The joined video's first frame has the shade of a's second 1, so the output begins at
        // the trim start and not at a's start; the tolerance of 3 allows for encoding.
        assertEquals(luma(a, 1), luma(out, 0), 3);
        Tools.start(next);
    }

    @Test
    public void mergeWithOneVideoAsksForTwo() throws Exception {
        TestMedia.video(new File(storage, "a.mp4"), 2);
        SelectVideoFragment picker = (SelectVideoFragment) openFromMain(9);
        pick(picker, 0);
        picker.findViewById(R.id.btn_select_video_done).performClick();
        // With one video picked, no screen is started.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(picker.getString(R.string.screens_select_two_videos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collageCropsEachCellAndLaysThemOutAsTheFrame() throws Exception {
        TestMedia.video(new File(storage, "a.mp4"), 3);
        SelectCollageFragment picker = (SelectCollageFragment) openFromMain(5);
        GridView frames = picker.findViewById(R.id.grid_collage_frames);
        GridView videos = picker.findViewById(R.id.grid_collage_videos);
        // The first collage frame is chosen; the loop then fills its two cells in turn, each with
        // the first video, cropped.
        frames.performItemClick(null, 0, 0);
        for (int cell = 0; cell < 2; cell++) {
            videos.performItemClick(null, 0, 0);
            Intent crop = shadowOf(picker).getNextStartedActivity();
            Activity cropper = Tools.start(crop);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Trim-crop and then crop are tapped, each waited out behind its dialog, after which
            // the cropper finishes with the file's path in its result.
            cropper.findViewById(R.id.coltrimcrop).performClick();
            awaitDialog(60);
            cropper.findViewById(R.id.colcrop).performClick();
            awaitDialog(60);
            assertTrue(cropper.isFinishing());
            Intent result = shadowOf(cropper).getResultIntent();
            File out = new File(result.getStringExtra("videopath"));
            String[] size = TestMedia.probe(out, "stream=width,height").split("\n");
            // Width times ratio_y equals height times ratio_x only when the output has the cell's
            // aspect; a 1:1 cell needs a square video.
            assertEquals(Integer.parseInt(size[0]) * crop.getIntExtra("ratio_y", 0), Integer.parseInt(size[1]) * crop.getIntExtra("ratio_x", 0));
            assertEquals(3.0, Double.parseDouble(TestMedia.probe(out, "format=duration")), 0.2);
            // The result is handed back to the picker as if the cropper had returned it.
            shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, result);
        }
        assertEquals(View.VISIBLE, frames.getVisibility());
        Intent next = Tools.awaitNext(picker, 60);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getData().getPath());
        assertTrue(MediaFileUtils.getVideoFiles(MediaFileUtils.appFolderPath).contains(out.getAbsolutePath()));
        // The collage frame is 240x240 and lasts as long as the 3 s input.
        assertEquals("240,240", TestMedia.probe(out, "stream=width,height").replace('\n', ','));
        assertEquals(3.0, Double.parseDouble(TestMedia.probe(out, "format=duration")), 0.3);
        Tools.start(next);
    }
}
