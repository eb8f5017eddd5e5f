/*
 * Starts each screen through Tools.start and checks it the way a user would see it. It covers
 * intro paging and the first-launch flag, and Main's tabs, tool sheet, back handling and exit
 * dialog. It also covers the video list built from the device's videos, the creations tabs listing
 * what is stored under VideoEditor, and the share, video and audio players. Media is written with
 * ffmpeg before a screen starts so the screen finds it on load. row() lays out a RecyclerView at a
 * fixed 480×800 so the holders it returns exist. id() recomputes the path-hash row ids that share
 * URIs are compared against.
 */
package com.dorlavia.moviemaker.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlavia.moviemaker.videoeditor.Fragment.AudioDialog;
import com.dorlavia.moviemaker.videoeditor.activity.AudioPlayer;
import com.dorlavia.moviemaker.videoeditor.activity.IntroActivity;
import com.dorlavia.moviemaker.videoeditor.activity.MainActivity;
import com.dorlavia.moviemaker.videoeditor.activity.ReverseVideoActivity;
import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.activity.VideoListActivity;
import com.dorlavia.moviemaker.videoeditor.phototovideo.ImageSelectionActivity;
import com.dorlavia.moviemaker.videoeditor.tovideo.VideoPlayer;
import com.dorlavia.moviemaker.videoeditor.videocollage.SelectCollageFragment;
import com.dorlavia.moviemaker.videoeditor.videojoiner.SelectVideoFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.stream.IntStream;

import unnamed.AudioFragment;
import unnamed.FirstLaunchPreferences;
import unnamed.ImageFragment;
import unnamed.MediaFields;
import unnamed.MediaFileUtils;
import unnamed.ProcessUtils;
import unnamed.VideoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 4, 23, 24: intro, home, video list, creations and the result players, from their starts. */
@RunWith(RobolectricTestRunner.class)
public class IntroHomeCreationsAndPlayersTest {

    /**
     * Reassigned in setUp() for every test, together with ProcessUtils being set up for the
     * application.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = Tools.storage();
        ProcessUtils.init(RuntimeEnvironment.getApplication());
    }

    private static Intent intent(Class<?> type) {
        // Targets the application context, so the screen is started by Tools.start, not by another
        // activity.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static void idle() {
        // Runs whatever is queued on the main looper now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long id(File file) {
        // The path's hashCode masked to its low 31 bits as a long, so the id is never negative.
        // For example, a hashCode of -1 gives 2147483647.
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    /** The row the list shows at position i, laid out as on a screen. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        // Scrolling alone does not bind holders. The measure and layout at exactly 480×800 make
        // position i bound, and the call returns null if i still lies off the laid-out area.
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void introPagesLeadToMainAndEndTheFirstLaunch() throws Exception {
        IntroActivity intro = (IntroActivity) Tools.start(intent(IntroActivity.class));
        // Four taps of Next move through pages 1 to 4, and each must be current after the looper
        // idles. The fifth tap below leaves the intro.
        for (int page = 1; page < 5; page++) {
            intro.findViewById(R.id.btn_next).performClick();
            idle();
            assertEquals(page, intro.viewPager.getCurrentItem());
        }
        assertEquals(View.GONE, intro.findViewById(R.id.btn_skip).getVisibility());
        // The first-launch flag stays true until Next on the last page. That tap starts Main,
        // finishes the intro and clears the flag.
        assertTrue(new FirstLaunchPreferences(intro).isFirstTimeLaunch());
        intro.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertFalse(new FirstLaunchPreferences(intro).isFirstTimeLaunch());
    }

    @Test
    public void homeTabsSwitchAndTheToolSheetOpensEachTool() throws Exception {
        MainActivity main = (MainActivity) Tools.start(intent(MainActivity.class));
        ViewPager pages = main.findViewById(R.id.vp_content);
        TextView home = main.findViewById(R.id.thome);
        TextView creation = main.findViewById(R.id.tcreation);
        main.findViewById(R.id.maincreation).performClick();
        idle();
        assertEquals(1, pages.getCurrentItem());
        assertTrue(main.findViewById(R.id.ivsecond).isSelected());
        // Text size in sp is pixels divided by scaledDensity. The selected tab's label must be 18
        // sp, and its icon must be selected.
        assertEquals(18f, creation.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01);
        main.findViewById(R.id.homemain).performClick();
        idle();
        assertEquals(0, pages.getCurrentItem());
        assertTrue(main.findViewById(R.id.ivfirst).isSelected());
        assertEquals(18f, home.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01);

        main.findViewById(R.id.btn_edit_video).performClick();
        idle();
        View sheet = main.findViewById(R.id.bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        RecyclerView tools = sheet.findViewById(R.id.gridEditItem);
        // The tool sheet opens expanded with 18 tools. Each tap starts one screen and passes the
        // tool's index as the "position" extra.
        assertEquals(18, tools.getAdapter().getItemCount());
        for (int i = 0; i < 18; i++) {
            row(tools, i).itemView.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // Items 5, 9 and 10 open the collage picker, the joiner picker and image selection.
            // Every other index opens VideoListActivity.
            Class<?> expected = i == 5 ? SelectCollageFragment.class : i == 9 ? SelectVideoFragment.class
                    : i == 10 ? ImageSelectionActivity.class : VideoListActivity.class;
            assertEquals(expected.getName(), next.getComponent().getClassName());
            assertEquals(i, next.getIntExtra("position", -1));
        }
    }

    @Test
    public void backClosesTheSheetElseAsksToExit() throws Exception {
        MainActivity main = (MainActivity) Tools.start(intent(MainActivity.class));
        // With no videos stored, the creations video list is empty and kept invisible.
        RecyclerView none = tab(main, VideoFragment.class).getView().findViewById(R.id.lstfavouriteVideo);
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, none.getVisibility());
        main.findViewById(R.id.btn_my_creation).performClick();
        idle();
        BottomSheetBehavior<View> creations = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, creations.getState());
        // While the creations sheet is expanded, back only collapses it. Only the next back opens
        // the exit dialog.
        main.onBackPressed();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, creations.getState());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // "No" closes the dialog and keeps Main running.
        exit.findViewById(R.id.tv_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // Feedback opens the store page for this package. After checkActivities(true), no activity
        // resolves that intent, so the same tap shows the toast instead.
        exit.findViewById(R.id.send_feedback).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
        shadowOf(main.getApplication()).checkActivities(true);
        exit.findViewById(R.id.send_feedback).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        // "Yes" finishes Main.
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoListShowsTheDevicesVideosAndOpensTheToolWithTheTappedOne() throws Exception {
        // Tool position 3 makes the list open ReverseVideoActivity for the tapped video.
        Intent reverse = intent(VideoListActivity.class).putExtra("position", 3);
        // Started before any video exists, the grid is empty.
        VideoListActivity empty = (VideoListActivity) Tools.start(reverse);
        assertEquals(0, ((GridView) empty.findViewById(R.id.grid_view)).getAdapter().getCount());

        File a = TestMedia.video(new File(storage, "DCIM/Camera/a.mp4"), 2);
        File b = TestMedia.video(new File(storage, "DCIM/b.mp4"), 3);
        // a file of 1 KB whose MediaStore row (the stand-in's rows go by a hash of the path) comes before a video's
        File small = new File(storage, "DCIM/Camera/small.mp4");
        // Tries small.mp4, then small0.mp4, small1.mp4 and so on, until the file's id is no higher
        // than both videos' ids.
        for (int n = 0; id(small) > Math.max(id(a), id(b)); n++) {
            small = new File(storage, "DCIM/Camera/small" + n + ".mp4");
        }
        Files.write(small.toPath(), new byte[1024]);
        VideoListActivity list = (VideoListActivity) Tools.start(reverse);
        GridView grid = list.findViewById(R.id.grid_view);
        // Three .mp4 files exist, but the 1 KB one is not listed, leaving the two real videos.
        assertEquals(2, grid.getAdapter().getCount());
        // each cell shows its video's picture, a frame of many colours
        Tools.awaitUntil(() -> IntStream.range(0, 2).allMatch(i -> ((ImageView) grid.getChildAt(i).findViewById(R.id.ImageView)).getDrawable() != null), 10);
        for (int i = 0; i < 2; i++) {
            ImageView picture = grid.getChildAt(i).findViewById(R.id.ImageView);
            Bitmap shown = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            picture.draw(new Canvas(shown));
            int[] pixels = new int[shown.getWidth() * shown.getHeight()];
            shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
            // A drawn thumbnail with more than five distinct pixel colours is taken to be a real
            // video frame rather than a flat placeholder.
            assertTrue(IntStream.of(pixels).distinct().count() > 5);
        }
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, i, i);
            Intent tool = shadowOf(list).getNextStartedActivity();
            assertEquals(ReverseVideoActivity.class.getName(), tool.getComponent().getClassName());
            // The "song" extra carries the tapped video's path. Its size above 2048 bytes rules
            // out the 1 KB file.
            assertEquals(((MediaFields) grid.getAdapter().getItem(i)).getName(), tool.getStringExtra("song"));
            assertTrue(new File(tool.getStringExtra("song")).length() > 2048);
        }
        // When the tool returns RESULT_OK, the list finishes and passes RESULT_OK on.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void videoListDeniedForGoodAsksNoMore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoListActivity list = (VideoListActivity) Tools.start(intent(VideoListActivity.class).putExtra("position", 3));
        Object asked = shadowOf(list).getLastRequestedPermission();
        // Request code 5 answered with a denial must not trigger a new request: the last requested
        // permission stays the same object.
        list.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(list).getLastRequestedPermission());
    }

    private static File sound(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 2-second sine tone, which the audio screens show as 00:02.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=2", file.getAbsolutePath());
        return file;
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A single 64×48 test-pattern frame written as an image file.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1", file.getAbsolutePath());
        return file;
    }

    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Returns the first fragment of the given type among Main's fragments, and fails the test
        // if none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Shares from the open dialog and returns the intent the chooser carries once the media scan answers. */
    private static Intent shared(MainActivity main, Dialog dialog, int button) {
        // Idling after the tap lets the asynchronous step before the chooser finish, so the
        // chooser is already started when it is read.
        dialog.findViewById(button).performClick();
        idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Deletes row i through its button and the dialog's OK. */
    private static void delete(RecyclerView list, int i, int button) {
        // The row is laid out first so its delete button exists. Then the latest dialog's OK
        // confirms the deletion.
        row(list, i).itemView.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
    }

    @Test
    public void creationsListPlayShareAndDeleteWhatTheAppWrote() throws Exception {
        File app = new File(storage, "VideoEditor");
        // One video sits in VideoEditor and one in its ImageToVideo subfolder. Both appear in the
        // video tab, giving two items.
        TestMedia.video(new File(app, "one.mp4"), 2);
        TestMedia.video(new File(app, "ImageToVideo/two.mp4"), 2);
        sound(new File(app, "one.mp3"));
        sound(new File(app, "two.mp3"));
        picture(new File(app, "VideoToImages/one.jpg"));
        picture(new File(app, "VideoToImages/two.jpg"));
        MainActivity main = (MainActivity) Tools.start(intent(MainActivity.class));

        RecyclerView videos = tab(main, VideoFragment.class).getView().findViewById(R.id.lstfavouriteVideo);
        assertEquals(2, videos.getAdapter().getItemCount());
        String first = ((TextView) row(videos, 0).itemView.findViewById(R.id.textView1)).getText().toString();
        row(videos, 0).itemView.performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        VideoView view = player.findViewById(R.id.videoView);
        // The dialog's VideoView plays the file named by the tapped row.
        assertTrue(shadowOf(view).getVideoPath().endsWith("/" + first));
        player.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(view.isPlaying());
        Intent video = shared(main, player, R.id.sharevid);
        assertEquals("video/*", video.getType());
        // The shared stream is the MediaStore video URI whose id is the path hash of the playing
        // file.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id(new File(shadowOf(view).getVideoPath()))),
                video.getParcelableExtra(Intent.EXTRA_STREAM));
        delete(videos, 1, R.id.ivdelvid);
        assertEquals(1, videos.getAdapter().getItemCount());
        // Deleting row 1 removes the file from disk as well, so the folder scan finds only one
        // video.
        assertEquals(1, MediaFileUtils.getVideoFiles(app.getPath()).size());

        AudioFragment audioTab = tab(main, AudioFragment.class);
        RecyclerView sounds = audioTab.getView().findViewById(R.id.lstfavouriteAudio);
        assertEquals(2, sounds.getAdapter().getItemCount());
        row(sounds, 0).itemView.performClick();
        // Tapping a sound row plays it in the fragment's own MediaPlayer. The dialog's thumbnail
        // button pauses it.
        assertTrue(audioTab.mediaPlayer.isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_Thumbaud).performClick();
        assertFalse(audioTab.mediaPlayer.isPlaying());
        Intent send = shared(main, ShadowDialog.getLatestDialog(), R.id.shareaud);
        assertEquals("audio/*", send.getType());
        // The shared audio URI uses the path-hash id of the first file in getAudioFiles, the same
        // order the list shows.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id(new File(MediaFileUtils.getAudioFiles(app.getPath()).get(0)))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        delete(sounds, 0, R.id.ivdelaud);
        assertEquals(1, MediaFileUtils.getAudioFiles(app.getPath()).size());

        RecyclerView pictures = tab(main, ImageFragment.class).getView().findViewById(R.id.grid_image);
        assertEquals(2, pictures.getAdapter().getItemCount());
        row(pictures, 1).itemView.performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The image dialog names the file at index 1 of getImageFiles, so the grid and the scan
        // list files in the same order.
        assertEquals(new File(MediaFileUtils.getImageFiles(app.getPath()).get(1)).getName(), ((TextView) shown.findViewById(R.id.imgFilename)).getText().toString());
        Intent image = shared(main, shown, R.id.shareimg);
        assertEquals("image/*", image.getType());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id(new File(MediaFileUtils.getImageFiles(app.getPath()).get(1)))),
                image.getParcelableExtra(Intent.EXTRA_STREAM));
        // Pictures are deleted through the same ivdelvid id that video rows use.
        delete(pictures, 1, R.id.ivdelvid);
        assertEquals(1, pictures.getAdapter().getItemCount());
        assertEquals(1, MediaFileUtils.getImageFiles(app.getPath()).size());
    }

    @Test
    public void creationsAudioThatCannotPlaySaysSo() throws Exception {
        File bad = new File(storage, "VideoEditor/bad.mp3");
        bad.getParentFile().mkdirs();
        // Text bytes under an .mp3 name make the player fail, and tapping the row must show the
        // toast instead.
        Files.write(bad.toPath(), "not a sound".getBytes());
        MainActivity main = (MainActivity) Tools.start(intent(MainActivity.class));
        RecyclerView sounds = tab(main, AudioFragment.class).getView().findViewById(R.id.lstfavouriteAudio);
        row(sounds, 0).itemView.performClick();
        assertEquals("Audio Player Not Supproting", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a share button and returns what the chooser carries. */
    private static Intent shares(Activity screen, int button) {
        // Unlike shared(), this does not idle, so the chooser must already be started when the tap
        // returns.
        screen.findViewById(button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void leavesHome(Activity screen) {
        // Home finishes the screen with RESULT_OK.
        screen.findViewById(R.id.ichome).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void shareScreenPlaysSeeksSharesAndGoesHome() throws Exception {
        File video = TestMedia.video(new File(storage, "VideoEditor/made.mp4"), 3);
        // The data URI is a plain file path, and the VideoView gets it unchanged.
        ShareActivity share = (ShareActivity) Tools.start(intent(ShareActivity.class).setData(Uri.parse(video.getPath())));
        VideoView view = share.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(view).getVideoURIString());
        shadowOf(Looper.getMainLooper()).idle();
        // The 3-second video's length is shown as mm:ss once the looper has run.
        assertEquals("00:03", ((TextView) share.findViewById(R.id.tvDuration)).getText().toString());
        share.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(view.isPlaying());
        SeekBar bar = share.findViewById(R.id.sbVideo);
        // The seek happens between start and stop of tracking: the video must be at 1500 ms after
        // the stop.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(1500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1500, view.getCurrentPosition());
        Uri stream = shares(share, R.id.ivshare6).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI from the app's provider, mapping the storage root to
        // external_files.
        assertEquals("content://com.dorlavia.moviemaker.videoeditor.provider/external_files/VideoEditor/made.mp4", stream.toString());
        leavesHome(share);
    }

    @Test
    public void videoPlayerPlaysSeeksSharesAndGoesHome() throws Exception {
        File video = TestMedia.video(new File(storage, "VideoEditor/made.mp4"), 3);
        VideoPlayer player = (VideoPlayer) Tools.start(intent(VideoPlayer.class).putExtra("song", video.getPath()));
        VideoView view = player.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:03", ((TextView) player.findViewById(R.id.right_pointer)).getText().toString());
        player.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(view.isPlaying());
        SeekBar bar = player.findViewById(R.id.sbVideo);
        // This player seeks directly on a user progress change, with no start or stop of tracking
        // needed.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        assertEquals(1500, view.getCurrentPosition());
        assertEquals("video/*", shares(player, R.id.ivshare6).getType());
        leavesHome(player);
    }

    @Test
    public void audioPlayerPlaysSeeksSharesAndGoesHome() throws Exception {
        File audio = sound(new File(storage, "VideoEditor/made.mp3"));
        AudioPlayer player = (AudioPlayer) Tools.start(intent(AudioPlayer.class).putExtra("song", audio.getPath()));
        assertEquals("00:02", ((TextView) player.findViewById(R.id.tvEndVideo)).getText().toString());
        player.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(player.player.isPlaying());
        SeekBar bar = player.findViewById(R.id.sbVideo);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        // Here the seek applies only after the looper runs.
        idle();
        assertEquals(1500, player.player.getCurrentPosition());
        Uri stream = shares(player, R.id.ivsharemore).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith("/VideoEditor/made.mp3"));
        leavesHome(player);
    }

    @Test
    public void shareScreenLeftAtOnceShowsNoRatePrompt() throws Exception {
        File video = TestMedia.video(new File(storage, "VideoEditor/made.mp4"), 3);
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, intent(ShareActivity.class).setData(Uri.parse(video.getPath()))).setup();
        share.get().findViewById(R.id.ichome).performClick();
        // Home is tapped and the activity destroyed at once. Three seconds of clock must then pass
        // without any dialog appearing.
        share.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void audioDialogShowsTheLengthReleasesItsPlayerAndSaysWhenItCannotPlay() throws Exception {
        File audio = sound(new File(storage, "VideoEditor/made.mp3"));
        ActivityController<AudioDialog> dialog = Robolectric.buildActivity(AudioDialog.class, intent(AudioDialog.class).putExtra("song", audio.getPath())).setup();
        assertEquals("00:02", ((TextView) dialog.get().findViewById(R.id.tvEndVideo)).getText().toString());
        // The seek bar's maximum is the sound's length in milliseconds, about 2000.
        assertEquals(2000, ((SeekBar) dialog.get().findViewById(R.id.sbVideo)).getMax(), 100);
        ShadowMediaPlayer player = shadowOf(dialog.get().player);
        dialog.pause().stop().destroy();
        // Destroying the dialog activity must release its MediaPlayer, leaving it in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        File bad = new File(storage, "VideoEditor/bad.mp3");
        Files.write(bad.toPath(), "not a sound".getBytes());
        // A file that cannot be played shows the toast and finishes the activity.
        AudioDialog cannot = (AudioDialog) Tools.start(intent(AudioDialog.class).putExtra("song", bad.getPath()));
        assertEquals("Audio Player Not Supproting", ShadowToast.getTextOfLatestToast());
        assertTrue(cannot.isFinishing());
    }
}
