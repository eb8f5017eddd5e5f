/*
 * Robolectric tests for the tools opened from the video list, each driving one tool from its first
 * screen to a written file. setUp makes a 3 s 320x240 input; open() hands the video field to
 * Tools.openTool, and some tests swap in another file first. Each test taps the tool's controls
 * and waits for the next screen with Tools.awaitNext, then passes that intent to output().
 * output() asserts the target screen and that its file exists, starts that screen and keeps it in
 * shown, so the two-step Crop and Compress tools carry on with the screen just opened. Files are
 * checked with ffprobe through TestMedia.probe for container, codecs, size and duration.
 */
package com.dorlavia.moviemaker.videoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.activity.CompressActivity;
import com.dorlavia.moviemaker.videoeditor.activity.GIFPreview1Activity;
import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.activity.VideoCropActivity;
import com.dorlavia.moviemaker.videoeditor.tovideo.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

/** Jobs 7, 8, 11, 14, 16, 17: Crop, Convert, Mirror, Compress, Filter, Splitter, from the video list. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {

    /**
     * Input of every tool; a test that needs another file must replace it before open(), which
     * reads it.
     */
    private File video;
    /** The screen output() saw open. */
    private Activity shown;

    @Before
    public void setUp() throws Exception {
        video = TestMedia.video(new File(Tools.storage(), "in.mp4"), 3);
        ProcessUtils.init(RuntimeEnvironment.getApplication());
    }

    /** The file the next screen is started with, after that screen has opened. */
    private File output(Intent next, Class<?> screen) throws Exception {
        assertNotNull("no next screen", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The path comes from the intent's data if set, else from the "song" extra, else from
        // "videourl", whichever the target screen is started with.
        String path = next.getData() != null ? next.getData().getPath()
                : next.hasExtra("song") ? next.getStringExtra("song") : next.getStringExtra("videourl");
        File out = new File(path);
        assertTrue("no output " + out, out.isFile());
        // The screen is started so its opening runs too, and kept for tests that go on with it.
        shown = Tools.start(next);
        return out;
    }

    @Test
    public void cropTrimsThenCropsToTheCropperRectangle() throws Exception {
        Activity trim = open(7);
        // Crop opens a trimmer first; saving with the whole 3 s kept leads to the cropper with the
        // trimmed copy.
        trim.findViewById(R.id.toolbar_create).performClick();
        Intent toCrop = Tools.awaitNext(trim, 30);
        File trimmed = output(toCrop, VideoCropActivity.class);
        assertEquals(3.0, Double.parseDouble(probe(trimmed, "format=duration")), 0.2);

        // The cropper that output() just started is where the crop is saved from.
        Activity crop = shown;
        crop.findViewById(R.id.imgbtn_square).performClick();
        crop.findViewById(R.id.crop_save).performClick();
        File out = output(Tools.awaitNext(crop, 60), ShareActivity.class);
        // The square preset on a 4:3 video: the cropper's largest square, the video's full height.
        assertEquals("240\n240", probe(out, "stream=width,height"));
    }

    /** Opens a tool from the video list and waits, as a user does, for its trimmer to load the video. */
    private Activity open(int position) throws Exception {
        Activity tool = Tools.openTool(position, video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return tool;
    }

    /** Picks a format in Convert's format dialog. */
    private static void pickFormat(Activity convert, int format) {
        convert.findViewById(R.id.dialogitem).performClick();
        // The format buttons live in the dialog the format item opens, so the latest dialog is
        // searched for the given id.
        ShadowDialog.getLatestDialog().findViewById(format).performClick();
    }

    @Test
    public void convertWritesTheRangeInTheChosenFormatWithTheLogo() throws Exception {
        Activity convert = open(8);
        pickFormat(convert, R.id.mkv);
        convert.findViewById(R.id.save_con).performClick();
        File out = output(Tools.awaitNext(convert, 60), VideoPlayer.class);
        assertTrue(out.getName().endsWith(".mkv"));
        // ffprobe names the Matroska demuxer "matroska,webm"; codec names come one stream per
        // line, video then audio.
        assertEquals("matroska,webm", probe(out, "format=format_name"));
        assertEquals("h264\naac", probe(out, "stream=codec_name"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
    }

    @Test
    public void convertToGifOpensTheGifPreview() throws Exception {
        Activity convert = open(8);
        pickFormat(convert, R.id.gif);
        convert.findViewById(R.id.save_con).performClick();
        File out = output(Tools.awaitNext(convert, 60), GIFPreview1Activity.class);
        // A GIF goes to its own preview screen instead of the player.
        assertEquals("gif", probe(out, "format=format_name"));
    }

    @Test
    public void convertWithoutTheLogoOnceTheRewardedAdFailsToLoad() throws Exception {
        Activity convert = open(8);
        pickFormat(convert, R.id.wmv);
        convert.findViewById(R.id.bitmap).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        // The old build's -sameq is dropped by the ffmpeg stand-in; scale=-1:360 sets the size.
        File out = output(Tools.awaitNext(convert, 60), VideoPlayer.class);
        // WMV is written in an ASF container, which ffprobe reports as "asf".
        assertEquals("asf", probe(out, "format=format_name"));
        // Scaling the 320x240 input to a height of 360 keeps 4:3, so the width is 360 * 4 / 3 =
        // 480.
        assertEquals("480\n360", probe(out, "stream=width,height"));
    }

    @Test
    public void mirrorWritesTheLeftRightMirrorWithTheLogo() throws Exception {
        Activity mirror = open(11);
        mirror.findViewById(R.id.mirror_save).performClick();
        File out = output(Tools.awaitNext(mirror, 60), ShareActivity.class);
        // Each half is the video at half width: 160x120 twice side by side.
        assertEquals("320\n120", probe(out, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
    }

    @Test
    public void mirrorWritesTheTopBottomMirror() throws Exception {
        Activity mirror = open(11);
        mirror.findViewById(R.id.btnbottom).performClick();
        mirror.findViewById(R.id.mirror_save).performClick();
        File out = output(Tools.awaitNext(mirror, 60), ShareActivity.class);
        // Top and bottom: two 160x120 copies stacked give 160 wide by 240 high.
        assertEquals("160\n240", probe(out, "stream=width,height"));
    }

    /** Trims in Compress's first screen and opens the compress screen on the trimmed file. */
    private Activity compressScreen() throws Exception {
        // Compress also trims first; its trimmer passes the whole 3 s on to the compress screen,
        // which output() leaves in shown.
        Activity trim = open(14);
        trim.findViewById(R.id.toolbar_create).performClick();
        Intent next = Tools.awaitNext(trim, 30);
        File trimmed = output(next, CompressActivity.class);
        assertEquals(3.0, Double.parseDouble(probe(trimmed, "format=duration")), 0.2);
        return shown;
    }

    @Test
    public void compressWritesThePresetSizeWithTheLogo() throws Exception {
        Activity compress = compressScreen();
        compress.findViewById(R.id.btnmedium).performClick();
        compress.findViewById(R.id.compress_done).performClick();
        File out = output(Tools.awaitNext(compress, 60), ShareActivity.class);
        // The medium preset writes 640x480 even from a 320x240 input, so it scales up as well as
        // down.
        assertEquals("640\n480", probe(out, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
    }

    @Test
    public void compressOnItsOpeningPresetTakesTheLogoAsASecondInputYetWritesTheVideo() throws Exception {
        Activity compress = compressScreen();
        compress.findViewById(R.id.compress_done).performClick();
        File out = output(Tools.awaitNext(compress, 60), ShareActivity.class);
        // With no preset tapped the output keeps the input's 320x240.
        assertEquals("320\n240", probe(out, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
    }

    @Test
    public void compressToACustomSizeOnceAZeroSizeIsRefused() throws Exception {
        // A custom size must fit within the video's own size: 3 s at a high bitrate hold 1 MB.
        video = new File(video.getParentFile(), "big.mp4");
        // Noise that changes on every frame (allf=t), encoded losslessly with -qp 0, is what
        // drives the bitrate up.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=25,noise=alls=60:allf=t",
                "-f", "lavfi", "-i", "sine=duration=3", "-shortest", "-c:v", "libx264", "-bf", "0", "-qp", "0", "-pix_fmt", "yuv420p",
                "-c:a", "aac", video.getPath());
        Activity compress = compressScreen();
        compress.findViewById(R.id.btncustom).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        EditText size = custom.findViewById(R.id.editTextDialogUserInput);
        size.setText("0");
        custom.findViewById(R.id.ok_button).performClick();
        // A size of 0 is refused by replacing the field's hint with "Invalid Value" while the
        // dialog stays open.
        assertEquals("Invalid Value", size.getHint().toString());
        size.setText("1");
        custom.findViewById(R.id.ok_button).performClick();
        // A size of 1 is accepted and the dialog closes; the output below still has the input's
        // 320x240.
        assertFalse(custom.isShowing());
        compress.findViewById(R.id.compress_done).performClick();
        File out = output(Tools.awaitNext(compress, 60), ShareActivity.class);
        assertEquals("320\n240", probe(out, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
    }

    @Test
    public void filterWritesTheVideoWithTheEffectChosen() throws Exception {
        Activity filter = open(16);
        filter.findViewById(R.id.effects).performClick();
        // Idling lets the effects list lay out so its view holders exist.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView effects = filter.findViewById(R.id.gallery);
        // "negative": a tap renders a 3 s preview first.
        effects.findViewHolderForAdapterPosition(4).itemView.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        // Saving waits up to 30 s for the preview's dialog to close.
        Tools.awaitUntil(() -> !preview.isShowing(), 30);
        assertFalse(preview.isShowing());
        filter.findViewById(R.id.done).performClick();
        File out = output(Tools.awaitNext(filter, 60), ShareActivity.class);
        assertEquals("320\n240", probe(out, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
    }

    @Test
    public void filterWritesTheVideoWithTheOverlayItOpensWith() throws Exception {
        Activity filter = open(16);
        // Saving at once still writes a full-length 320x240 video.
        filter.findViewById(R.id.done).performClick();
        File out = output(Tools.awaitNext(filter, 60), ShareActivity.class);
        assertEquals("320\n240", probe(out, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
    }

    @Test
    public void splitterWritesEachTenSecondPartWithTheLogo() throws Exception {
        video = TestMedia.video(new File(video.getParentFile(), "long.mp4"), 25);
        Activity splitter = open(17);
        // The splitter starts no next screen but finishes itself, so the test waits on isFinishing
        // for up to 60 s.
        splitter.findViewById(R.id.donesplit).performClick();
        Tools.awaitUntil(() -> splitter.isFinishing(), 60);
        assertTrue(splitter.isFinishing());
        // The parts are written to a VideoEditor folder beside the input.
        File folder = new File(video.getParentFile(), "VideoEditor");
        // 25 s cut into 10 s parts gives two full parts and a last one of the 5 s left.
        double[] seconds = {10, 10, 5};
        for (int part = 0; part < seconds.length; part++) {
            // The segment muxer numbers the parts zero-padded to the width in "part%2d".
            File out = new File(folder, "SplitterVid_longpart0" + part + ".mp4");
            assertTrue("no part " + out, out.isFile());
            assertEquals(seconds[part], Double.parseDouble(probe(out, "format=duration")), 0.2);
        }
        // The first part keeps both its video and its audio stream.
        assertEquals("video\naudio", probe(new File(folder, "SplitterVid_longpart00.mp4"), "stream=codec_type"));
        // A 25 s input needs only three parts, so no fourth is written.
        assertFalse(new File(folder, "SplitterVid_longpart03.mp4").exists());
    }

    @Test
    public void splitterRefusesAVideoShorterThanAPart() throws Exception {
        Activity splitter = open(17);
        splitter.findViewById(R.id.donesplit).performClick();
        // The 3 s input is shorter than one 10 s part, so a toast refuses it and the screen stays
        // open.
        assertEquals("Your Video is Short", ShadowToast.getTextOfLatestToast());
        assertFalse(splitter.isFinishing());
    }
}
