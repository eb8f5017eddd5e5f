package com.dorlavia.moviemaker.videoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlavia.moviemaker.videoeditor.activity.IntroActivity;
import com.dorlavia.moviemaker.videoeditor.activity.MainActivity;
import com.dorlavia.moviemaker.videoeditor.activity.ReverseVideoActivity;
import com.dorlavia.moviemaker.videoeditor.activity.VideoListActivity;
import com.dorlavia.moviemaker.videoeditor.phototovideo.ImageSelectionActivity;
import com.dorlavia.moviemaker.videoeditor.videocollage.SelectCollageFragment;
import com.dorlavia.moviemaker.videoeditor.videojoiner.SelectVideoFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import unnamed.FirstLaunchPreferences;
import unnamed.MediaFields;
import unnamed.ProcessUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 4, 23, 24: intro, home, video list, creations and the result players, from their starts. */
@RunWith(RobolectricTestRunner.class)
public class Issue5Test {

    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = Tools.storage();
        ProcessUtils.init(RuntimeEnvironment.getApplication());
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long id(File file) {
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    /** The row the list shows at position i, laid out as on a screen. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void introPagesLeadToMainAndEndTheFirstLaunch() throws Exception {
        IntroActivity intro = (IntroActivity) Tools.start(intent(IntroActivity.class));
        for (int page = 1; page < 5; page++) {
            intro.findViewById(R.id.btn_next).performClick();
            idle();
            assertEquals(page, intro.viewPager.getCurrentItem());
        }
        assertEquals(View.GONE, intro.findViewById(R.id.btn_skip).getVisibility());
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
        assertEquals(18, tools.getAdapter().getItemCount());
        for (int i = 0; i < 18; i++) {
            row(tools, i).itemView.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            Class<?> expected = i == 5 ? SelectCollageFragment.class : i == 9 ? SelectVideoFragment.class
                    : i == 10 ? ImageSelectionActivity.class : VideoListActivity.class;
            assertEquals(expected.getName(), next.getComponent().getClassName());
            assertEquals(i, next.getIntExtra("position", -1));
        }
    }

    @Test
    public void backClosesTheSheetElseAsksToExit() throws Exception {
        MainActivity main = (MainActivity) Tools.start(intent(MainActivity.class));
        main.findViewById(R.id.btn_my_creation).performClick();
        idle();
        BottomSheetBehavior<View> creations = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, creations.getState());
        main.onBackPressed();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, creations.getState());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.tv_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exit.findViewById(R.id.send_feedback).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
        shadowOf(main.getApplication()).checkActivities(true);
        exit.findViewById(R.id.send_feedback).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void videoListShowsTheDevicesVideosAndOpensTheToolWithTheTappedOne() throws Exception {
        Intent reverse = intent(VideoListActivity.class).putExtra("position", 3);
        VideoListActivity empty = (VideoListActivity) Tools.start(reverse);
        assertEquals(0, ((GridView) empty.findViewById(R.id.grid_view)).getAdapter().getCount());

        File a = TestMedia.video(new File(storage, "Movies/a.mp4"), 2);
        File b = TestMedia.video(new File(storage, "DCIM/b.mp4"), 3);
        // a file of 1 KB whose MediaStore row (the stand-in's rows go by a hash of the path) comes before a video's
        File small = new File(storage, "Movies/small.mp4");
        for (int n = 0; id(small) > Math.max(id(a), id(b)); n++) {
            small = new File(storage, "Movies/small" + n + ".mp4");
        }
        Files.write(small.toPath(), new byte[1024]);
        VideoListActivity list = (VideoListActivity) Tools.start(reverse);
        GridView grid = list.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, i, i);
            Intent tool = shadowOf(list).getNextStartedActivity();
            assertEquals(ReverseVideoActivity.class.getName(), tool.getComponent().getClassName());
            assertEquals(((MediaFields) grid.getAdapter().getItem(i)).getName(), tool.getStringExtra("song"));
            assertTrue(new File(tool.getStringExtra("song")).length() > 2048);
        }
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }
}
