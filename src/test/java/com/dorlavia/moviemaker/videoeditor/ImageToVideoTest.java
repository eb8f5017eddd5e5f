/*
 * Drives the Image to Video feature from Main's tool item through to the exported file. select()
 * writes single-colour JPEGs with ffmpeg, opens tool 10, opens the first album and taps each
 * picture. The main test then takes that selection into the slideshow and runs ImageCreatorService
 * by hand to render the frames. It picks a duration, song, frame, sticker and effect, exports, and
 * checks the file with probe and a decoded still. The selected items and the static
 * ImageCreatorService.stopped and MyApplication.cachedPaths fields are shared across the flow,
 * which is why @Before clears the selection. The remaining tests cover the too-few-images toast,
 * the theme and transition tables, and a device with no pictures.
 */
package com.dorlavia.moviemaker.videoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.activity.MainActivity;
import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.phototovideo.AnimationActivity1;
import com.dorlavia.moviemaker.videoeditor.phototovideo.ImageSelectionActivity;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;
import com.dorlavia.moviemaker.videoeditor.phototovideo.service.ImageCreatorService;
import com.dorlavia.moviemaker.videoeditor.phototovideo.service.SelectAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.EnumSet;

import unnamed.ProcessUtils;
import unnamed.ThemeType;
import unnamed.TransitionFactory;
import unnamed.TransitionFactory.Transition;

import static com.dorlavia.moviemaker.videoeditor.TestMedia.probe;
import static com.dorlavia.moviemaker.videoeditor.TestMedia.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: Image to Video, from Main's tool item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew for each test in device(), so every path below hangs off that test's storage root.
     */
    private File storage;

    /**
     * Runs before each test: ProcessUtils is set up for this application, and the selection from
     * the MyApplication instance is emptied so a previous test's taps don't add to counts asserted
     * here.
     */
    @Before
    public void device() throws Exception {
        storage = Tools.storage();
        ProcessUtils.init(app);
        MyApplication.getInstance().getSelectedItems().clear();
    }

    /**
     * Advances the main looper in 50 ms steps and also sleeps 50 ms of real time per step, so
     * background threads get time alongside queued UI work. The count rounds down: idle(100) is
     * two steps, and idle(30) does nothing.
     */
    private static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The view holder's view at the position, once the list has laid it out. */
    private static View item(Activity activity, int list, int position) throws InterruptedException {
        RecyclerView recycler = activity.findViewById(list);
        // Polls up to 100 times with idle(50), about 5 s, because adapters bind their rows only
        // after background loading and layout have run.
        for (int i = 0; i < 100; i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
            idle(50);
        }
        throw new AssertionError("not laid out: " + position);
    }

    /** Whether the colours are the same but for what the video's encoding changes. */
    private static boolean near(int expected, int actual) {
        // Each of red, green and blue must differ by less than 24. Alpha is not compared. For
        // example, 0xFF0000 and 0xEA0A05 pass (21, 10, 5), while 0xFF0000 and 0xE00000 fail on red
        // (31).
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    /** Main's Image to Video item, the folder with the test's images opened and every image tapped. */
    private ImageSelectionActivity select(int images) throws Exception {
        // Only four colours exist, so select() supports at most four images. With images = 5,
        // colors[4] throws.
        String[] colors = {"red", "green", "blue", "yellow"};
        for (int i = 0; i < images; i++) {
            // All pictures go into one Pictures/Trip folder, so they form a single album that the
            // selection screen lists at position 0.
            File image = new File(storage, "Pictures/Trip/p" + i + ".jpg");
            image.getParentFile().mkdirs();
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=" + colors[i] + ":s=320x240", "-frames:v", "1", image.getPath());
        }
        MainActivity main = (MainActivity) Tools.start(new Intent(app, MainActivity.class));
        main.onItemClick(10);
        ImageSelectionActivity selection = (ImageSelectionActivity) Tools.start(shadowOf(main).getNextStartedActivity());
        // Opening the album fills rvImageAlbum with its pictures, which the loop below taps in
        // order.
        item(selection, R.id.rvAlbum, 0).findViewById(R.id.clickableView).performClick();
        for (int i = 0; i < images; i++) {
            View cell = item(selection, R.id.rvImageAlbum, i);
            // Waits, for at most 100 rounds, until the cell's thumbnail drawable is set before
            // tapping it. The idle after each tap lets the selection update before the next cell.
            for (int t = 0; t < 100 && ((ImageView) cell.findViewById(R.id.imageView1)).getDrawable() == null; t++) {
                idle(50);
            }
            cell.findViewById(R.id.clickableView).performClick();
            idle(100);
        }
        return selection;
    }

    @Test
    public void threeImagesThreeSecondsEachWithASongAFrameAStickerAndAnEffectBecomeAVideo() throws Exception {
        File song = new File(storage, "Music/song.mp3");
        song.getParentFile().mkdirs();
        // A 4-second sine tone under Music, so the music picker has a file named song.mp3 to
        // offer.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=4", song.getPath());
        // Three images give two neighbouring pairs, which is where the 60 expected frames below
        // come from (2 × 30).
        ImageSelectionActivity selection = select(3);
        selection.findViewById(R.id.icDone).performClick();
        AnimationActivity1 slideshow = (AnimationActivity1) Tools.start(shadowOf(selection).getNextStartedActivity());

        // The frames, rendered by the service the slideshow started: 30 per pair of images.
        Robolectric.buildService(ImageCreatorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits until the service reports stopped and all 60 frame paths are cached, for at most
        // 600 rounds of 100 ms, about a minute.
        for (int i = 0; i < 600 && !(ImageCreatorService.stopped && MyApplication.cachedPaths.size() == 60); i++) {
            idle(100);
        }
        assertTrue(ImageCreatorService.stopped);
        assertEquals(60, MyApplication.cachedPaths.size());
        for (String frame : MyApplication.cachedPaths) {
            assertTrue(frame, new File(frame).isFile());
        }

        // 3 seconds per image, and the song picked from the music panel.
        slideshow.findViewById(R.id.btnduration).performClick();
        // Position 2 in the duration list sets 3 seconds per image, the value the output checks
        // below rely on.
        item(slideshow, R.id.rvDuration, 2).findViewById(R.id.ivTime).performClick();
        slideshow.findViewById(R.id.llAddMusic).performClick();
        SelectAudio picker = (SelectAudio) Tools.start(shadowOf(slideshow).getNextStartedActivity());
        ListView songs = picker.findViewById(R.id.listview);
        for (int i = 0; i < 100 && songs.getAdapter() == null; i++) {
            idle(50);
        }
        // Each row is built through the adapter's getView rather than read from the screen, and
        // only the row titled song.mp3 is tapped. That tap finishes the picker.
        for (int i = 0; i < songs.getAdapter().getCount(); i++) {
            View row = songs.getAdapter().getView(i, null, songs);
            if (((TextView) row.findViewById(R.id.tv_videoName)).getText().toString().equals("song.mp3")) {
                row.performClick();
            }
        }
        assertTrue(picker.isFinishing());
        // The slideshow receives the picker's result code by hand, with no data, because the
        // picker was started separately.
        shadowOf(slideshow).receiveResult(new Intent(slideshow, SelectAudio.class), shadowOf(picker).getResultCode(), null);
        // The slideshow now shows song.mp3 as its chosen song.
        assertEquals("song.mp3", ((TextView) slideshow.findViewById(R.id.txtSongName)).getText().toString());

        // The colour of canvas_1's top-left pixel, used below for both the preview's edge and the
        // exported frame's corner.
        int frameColor = BitmapFactory.decodeResource(app.getResources(), R.drawable.canvas_1).getPixel(0, 0);
        // The first frame, a sticker from the sticker panel and the first effect, marked once tapped.
        item(slideshow, R.id.rvTheme, 1).findViewById(R.id.ivThumb1).performClick();
        slideshow.findViewById(R.id.btnsticker).performClick();
        item(slideshow, R.id.rvSticker, 0).findViewById(R.id.lout_main).performClick();
        slideshow.findViewById(R.id.btneffect).performClick();
        // Position 0 of the effects list is Sepia, the effect applied before export.
        assertEquals("Sepia", ((TextView) item(slideshow, R.id.colors, 0).findViewById(R.id.paletteName)).getText().toString());
        item(slideshow, R.id.colors, 0).performClick();
        idle(100);
        // A tapped effect is marked by a background created from border_2.
        assertEquals(R.drawable.border_2, shadowOf(item(slideshow, R.id.colors, 0).getBackground()).getCreatedFromResId());
        // The preview: the frame's colour at the edge, the photo inside it, the sticker in the middle.
        View photo = slideshow.findViewById(R.id.previewImageView1);
        // The photo's parent is drawn into a bitmap the photo's size, which captures the frame and
        // sticker layered over the photo. photoAlone holds the photo without them for comparison.
        Bitmap preview = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        ((View) photo.getParent()).draw(new Canvas(preview));
        Bitmap photoAlone = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(photoAlone));
        int w = preview.getWidth(), h = preview.getHeight();
        // Pixel (1,1) must equal the frame colour exactly. At a quarter of the way in, nothing
        // covers the photo, so both bitmaps match there. The centre must differ because the
        // sticker sits there.
        assertEquals(frameColor, preview.getPixel(1, 1));
        assertEquals(photoAlone.getPixel(w / 4, h / 4), preview.getPixel(w / 4, h / 4));
        assertNotEquals(photoAlone.getPixel(w / 2, h / 2), preview.getPixel(w / 2, h / 2));

        // Done renders the frames again (with the effect); on a device the export waits while the
        // service runs.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Listing ImageCreatorService as running makes the export take its path of waiting while
        // the service works, as it would on a device.
        running.service = new ComponentName(app, ImageCreatorService.class);
        shadowOf((ActivityManager) slideshow.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        slideshow.findViewById(R.id.icDone).performClick();
        // Done started the service again, now with the effect. It is built and given its start
        // command by hand so the frames are rendered before the export continues.
        Robolectric.buildService(ImageCreatorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits, with a limit of 180, for the slideshow to start its next activity, which must be
        // ShareActivity with the video's path as its data.
        Intent share = Tools.awaitNext(slideshow, 180);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getData().getPath());
        // 60 frames at 30 / 3 a second make 6 s of pictures; the command cuts the whole at 3 x 3 - 1 s.
        String[] streams = probe(video, "stream=codec_type,r_frame_rate,duration").split("\n");
        // probe prints one value per line: the first stream's codec_type, r_frame_rate and
        // duration, then the second stream's values, so index 3 is the second stream's type.
        assertEquals("video", streams[0]);
        assertEquals("30/1", streams[1]);
        assertEquals(6.0, Double.parseDouble(streams[2]), 0.1);
        assertEquals("audio", streams[3]);
        assertEquals(8.0, Double.parseDouble(probe(video, "format=duration")), 0.1);
        // Its last photo (blue) shows inside the frame's border, under the sticker in the middle.
        File last = new File(storage, "last.png");
        // 5.5 s falls in the last half second of the 6 s of pictures, where the third (blue) image
        // is shown.
        run("ffmpeg", "-v", "error", "-y", "-ss", "5.5", "-i", video.getPath(), "-frames:v", "1", last.getPath());
        Bitmap picture = BitmapFactory.decodeFile(last.getPath());
        // Pixel (5,5) must be near the frame colour. A fifth of the way in must be near blue, the
        // photo inside the border. The centre must not be blue because the sticker covers it.
        assertTrue(near(frameColor, picture.getPixel(5, 5)));
        assertTrue(near(Color.BLUE, picture.getPixel(picture.getWidth() / 5, picture.getHeight() / 5)));
        assertFalse(near(Color.BLUE, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
        // The share intent must also start ShareActivity successfully.
        assertNotNull(Tools.start(share));
    }

    @Test
    public void oneImageIsNotEnough() throws Exception {
        // With only one picture selected, Done shows a toast and starts nothing.
        ImageSelectionActivity selection = select(1);
        assertEquals(1, MyApplication.getInstance().getSelectedItems().size());
        selection.findViewById(R.id.icDone).performClick();
        assertEquals("Select more than 2 Images for create video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selection).getNextStartedActivity());
    }

    @Test
    public void everyThemeHasTransitionsAndShuffleHasThemAll() {
        // Every theme needs at least one transition, and Shuffle's list must include every
        // Transition value. EnumSet.copyOf ignores duplicates and order.
        for (ThemeType theme : ThemeType.values()) {
            assertFalse(theme.name(), theme.getTransitions().isEmpty());
        }
        assertEquals(EnumSet.allOf(Transition.class), EnumSet.copyOf(ThemeType.Shuffle.getTransitions()));
    }

    @Test
    public void everyDrawnTransitionStartsOnTheImageAndEndsOnTheNext() {
        Bitmap current = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.RED);
        Bitmap next = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        next.eraseColor(Color.BLUE);
        // Frames are indexed from 0 to frameCount - 1, and only those two ends are checked.
        int last = TransitionFactory.frameCount - 1;
        for (Transition transition : Transition.values()) {
            // Roll2D transitions draw from the two bitmaps. Frame 0 shows red at the centre
            // (25,20), and the last frame must be blue at every one of the 50 × 40 pixels.
            if (transition.name().startsWith("Roll2D")) {
                assertEquals(transition.name(), Color.RED, transition.getFrame(current, next, 0).getPixel(25, 20));
                Bitmap end = transition.getFrame(current, next, last);
                for (int x = 0; x < 50; x++) {
                    for (int y = 0; y < 40; y++) {
                        assertEquals(transition + " " + x + "," + y, Color.BLUE, end.getPixel(x, y));
                    }
                }
            } else if (transition.ordinal() > Transition.X_FADE.ordinal()) {
                assertEquals(transition.name(), 0, Color.alpha(transition.getMask(50, 40, 0).getPixel(25, 20)));
                Bitmap end = transition.getMask(50, 40, last);
                for (int x = 0; x < 50; x++) {
                    for (int y = 0; y < 40; y++) {
                        assertEquals(transition + " " + x + "," + y, 255, Color.alpha(end.getPixel(x, y)));
                    }
                }
            }
        }
    }

    @Test
    public void imageSelectionOpensOnADeviceWithoutPictures() throws Exception {
        // With no pictures on the device, the selection screen still opens and its album list is
        // empty.
        MainActivity main = (MainActivity) Tools.start(new Intent(app, MainActivity.class));
        main.onItemClick(10);
        ImageSelectionActivity selection = (ImageSelectionActivity) Tools.start(shadowOf(main).getNextStartedActivity());
        assertEquals(0, ((RecyclerView) selection.findViewById(R.id.rvAlbum)).getAdapter().getItemCount());
    }
}
