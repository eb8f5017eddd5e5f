/*
 * Tests the Watermark tool, opened at list position 6 on a 3 s video. A text sticker is built in a
 * dialog and an image sticker is picked in a separate activity whose result is fed back. Both then
 * go through exportAndCheck. That check compares the first frame before and after the export,
 * pixel by pixel, against the alpha of the overlay image whose path MyApplication reports. Native
 * graphics mode makes the views draw real pixels into that overlay. Further tests cover saving
 * through the ad dialog, sticker folders on the device and empty text.
 */
package com.dorlavia.moviemaker.videoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;
import com.dorlavia.moviemaker.videoeditor.videowatermark.NewStickerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import unnamed.ProcessUtils;

import static com.dorlavia.moviemaker.videoeditor.TestMedia.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: Watermark, text and image stickers burnt into the video, then the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        File storage = Tools.storage();
        ProcessUtils.init(RuntimeEnvironment.getApplication());
        // Three seconds long; every export here is expected to keep that duration.
        video = TestMedia.video(new File(storage, "in.mp4"), 3);
    }

    /** Opens the text dialog with the add-text button and types the text. */
    private static Dialog textDialog(Activity tool, String text) {
        tool.findViewById(R.id.addtext).performClick();
        // Idles so the dialog is shown before getLatestDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtext)).setText(text);
        return dialog;
    }

    /** Done, then the result screen's file: changed where the sticker overlay is opaque, as the input elsewhere. */
    private void exportAndCheck(Activity tool) throws Exception {
        tool.findViewById(R.id.compress_done).performClick();
        // The path is taken once Done is clicked; its file is read below as RGBA to find where the
        // sticker lies.
        File overlay = new File(MyApplication.getInstance().getStickerOverlayPath());
        Intent next = Tools.awaitNext(tool, 60);
        assertNotNull("no result screen", next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getData().getPath());
        assertTrue(out.getPath(), out.exists());
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        assertEquals("320\n240", probe(out, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
        // One frame each: 4 bytes per pixel for the overlay, 3 for the videos. The loop uses one
        // pixel number for all three, so the overlay must also be 320 pixels wide.
        byte[] sticker = pixels(overlay, "rgba");
        byte[] before = pixels(video, "rgb24");
        byte[] after = pixels(out, "rgb24");
        // Index 1 gathers the pixels the sticker covers and index 0 all others; sums are absolute
        // channel differences.
        long[] sum = new long[2];
        long[] count = new long[2];
        // Rows from 192 down hold the logo of the second pass.
        for (int i = 0; i < 320 * 192; i++) {
            // An alpha above 128 marks a pixel as covered by the sticker.
            int on = (sticker[i * 4 + 3] & 0xff) > 128 ? 1 : 0;
            for (int c = 0; c < 3; c++) {
                sum[on] += Math.abs((before[i * 3 + c] & 0xff) - (after[i * 3 + c] & 0xff));
            }
            // Counts channels, so sum / count is the mean change per channel on a 0..255 scale.
            count[on] += 3;
        }
        // Needs more than 100 covered pixels (300 channels) and a mean change over 40 there; the
        // division is integer.
        assertTrue("sticker not burnt in", count[1] > 300 && sum[1] / count[1] > 40);
        // Uncovered pixels may differ by less than 5 on average, which leaves room for re-encoding
        // noise.
        assertTrue("frame changed away from the sticker", sum[0] / count[0] < 5);
        assertNotNull(Tools.start(next));
    }

    /** The first frame of an image or video as raw pixels of the given format. */
    private static byte[] pixels(File file, String format) throws Exception {
        File raw = File.createTempFile("frame", ".raw");
        // -y overwrites the empty file that createTempFile has already made, and rawvideo writes
        // bare pixels with no header.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-i", file.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", format, raw.getPath());
        byte[] data = Files.readAllBytes(raw.toPath());
        raw.delete();
        return data;
    }

    @Test
    public void textStickerIsBurntIn() throws Exception {
        Activity tool = Tools.openTool(6, video);
        Dialog dialog = textDialog(tool, "WATERMARK");
        // A font from the assets, a colour of the palette and the background toggle.
        dialog.findViewById(R.id.ivchangefont).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView fonts = dialog.findViewById(R.id.rvtext);
        // Picks the first font in the list.
        fonts.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.findViewById(R.id.ivchangecolor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Gallery) dialog.findViewById(R.id.recyclerViewTxtColor)).setSelection(7);
        dialog.findViewById(R.id.toggleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.ivDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One child in the sticker frame means the text became a sticker.
        assertEquals(1, ((FrameLayout) tool.findViewById(R.id.frmSticker)).getChildCount());
        exportAndCheck(tool);
    }

    @Test
    public void imageStickerIsBurntIn() throws Exception {
        Activity tool = Tools.openTool(6, video);
        tool.findViewById(R.id.sticker).performClick();
        // The sticker button starts the picker, and this intent is used later to hand its result
        // back.
        Intent pick = shadowOf(tool).getNextStartedActivity();
        Activity stickers = Tools.start(pick);
        RecyclerView grid = stickers.findViewById(R.id.gridSticker);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lout_main).performClick();
        // The picker finishes on its own after a choice; the wait is capped at 5.
        Tools.awaitUntil(() -> stickers.isFinishing(), 5);
        assertTrue(stickers.isFinishing());
        // Returns the picker's result code with no data, so the tool must get the chosen sticker
        // some other way than through the result's data.
        shadowOf(tool).receiveResult(pick, shadowOf(stickers).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((FrameLayout) tool.findViewById(R.id.frmSticker)).getChildCount());
        exportAndCheck(tool);
    }

    @Test
    public void logoWithoutAStickerSavesTheVideoThroughTheAdDialog() throws Exception {
        Activity tool = Tools.openTool(6, video);
        tool.findViewById(R.id.bitmap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ad dialog's save button exports the video without any sticker.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        Intent next = Tools.awaitNext(tool, 60);
        File out = new File(next.getData().getPath());
        assertTrue(out.getPath(), out.exists());
        assertEquals("320\n240", probe(out, "stream=width,height"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.2);
    }

    @Test
    public void aStickerFolderOnTheDeviceGetsATabOfItsOwn() throws Exception {
        // A folder named mine holding one file; the file's bytes are not a real image.
        File sticker = new File(Tools.storage(), ".STICKER/PIPSTICKER/mine/a.png");
        sticker.getParentFile().mkdirs();
        Files.write(sticker.toPath(), new byte[]{1});
        Activity stickers = Tools.start(new Intent(RuntimeEnvironment.getApplication(), NewStickerActivity.class));
        TabLayout tabs = stickers.findViewById(R.id.tabs);
        // Six tabs, with the device folder first and "Others" last at index 5.
        assertEquals(6, tabs.getTabCount());
        assertEquals("mine", tabs.getTabAt(0).getText().toString());
        assertEquals("Others", tabs.getTabAt(5).getText().toString());
    }

    @Test
    public void emptyTextAddsNoSticker() throws Exception {
        Activity tool = Tools.openTool(6, video);
        // Done with empty text must be refused with a toast.
        textDialog(tool, "").findViewById(R.id.ivDone).performClick();
        assertEquals("Please enter text First", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((FrameLayout) tool.findViewById(R.id.frmSticker)).getChildCount());
    }
}
