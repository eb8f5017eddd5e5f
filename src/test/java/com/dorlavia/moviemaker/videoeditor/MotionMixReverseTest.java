package com.dorlavia.moviemaker.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavia.moviemaker.videoeditor.activity.AudioVideoMixerActivity;
import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;
import com.dorlavia.moviemaker.videoeditor.activity.SlowSpeedActivity;
import com.dorlavia.moviemaker.videoeditor.audiofile.SelectAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import unnamed.ProcessUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: Motion Video, Audio Video Mixer, Reverse, each from the video list as Main opens it. */
@RunWith(RobolectricTestRunner.class)
public class MotionMixReverseTest {

    private File video;

    @Before
    public void media() throws Exception {
        File storage = Tools.storage();
        ProcessUtils.init(RuntimeEnvironment.getApplication());
        video = new File(storage, "DCIM/in.mp4");
        video.getParentFile().mkdirs();
        // A key frame every 5 frames, as camera videos have them often, so stream-copy cuts land near the range;
        // its own sound is 220 Hz for 3 s then 330 Hz, the songs' 440 and 880 Hz, so the output's pitch tells whose sound,
        // and which part of it, it carries.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=6:size=320x240:rate=25",
                "-f", "lavfi", "-i", "aevalsrc=sin(2*PI*(220+110*gte(t\\,3))*t):d=6", "-shortest", "-c:v", "libx264", "-g", "5", "-pix_fmt", "yuv420p",
                "-c:a", "aac", video.getAbsolutePath());
        song(new File(storage, "Music/low.mp3"), 440, 5);
        song(new File(storage, "Music/high.mp3"), 880, 9);
    }

    private static void song(File file, int hz, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds, file.getAbsolutePath());
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sets the trimmer's range to about 1 s .. 5 s of the 6 s video: each thumb dragged inwards by a sixth. */
    private static void range(Activity screen) {
        idle(1000);
        View bar = screen.findViewById(R.id.timeLineBar);
        Tools.drag(bar, 2, bar.getWidth() / 6f);
        Tools.drag(bar, bar.getWidth() - 10, bar.getWidth() * 5 / 6f);
    }

    /** Taps the screen's add-song button and picks the song in the picker's list. */
    private static void pickSong(Activity screen, int addButton, String name) throws Exception {
        screen.findViewById(addButton).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        Activity picker = Tools.start(pick);
        ListView list = picker.findViewById(R.id.listview);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_videoName)).getText().toString().equals(name)) {
                row.performClick();
            }
        }
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(500);
    }

    private static double seconds(File file) throws Exception {
        return Double.parseDouble(TestMedia.probe(file, "format=duration"));
    }

    /** The pitch of a sine sound track, from its zero crossings. */
    private static double hz(File file) throws Exception {
        String out = TestMedia.run("ffmpeg", "-i", file.getAbsolutePath(), "-map", "0:a", "-af", "astats", "-f", "null", "-");
        String rate = out.substring(out.lastIndexOf("Zero crossings rate:") + 20).trim().split("\\s")[0];
        return Double.parseDouble(rate) * Integer.parseInt(TestMedia.probe(file, "stream=sample_rate")) / 2;
    }

    /** Waits for the screen to start the next one, of the given type, with a file. */
    private static Intent next(Activity screen, Class<?> type) throws Exception {
        Intent next = Tools.awaitNext(screen, 60);
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static File file(Intent intent) {
        return new File(intent.getData().getPath());
    }

    /** Motion Video from the video list: the range trimmed (4 s), then the speed screen's bar dragged from x1 to the fraction of its width. */
    private Activity speedScreenAt(float fraction) throws Exception {
        Activity trim = Tools.openTool(1, video);
        range(trim);
        trim.findViewById(R.id.toolbar_create).performClick();
        Intent trimmed = next(trim, SlowSpeedActivity.class);
        assertEquals(4, seconds(file(trimmed)), 0.3);

        Activity speed = Tools.start(trimmed);
        View seek = speed.findViewById(R.id.speed_seek);
        Tools.drag(seek, seek.getWidth() / 2f, seek.getWidth() * fraction);
        return speed;
    }

    /** The speed screen at the fraction, exported through the logo dialog (its rewarded ad fails to load). */
    private File throughTheLogoDialog(float fraction) throws Exception {
        Activity speed = speedScreenAt(fraction);
        speed.findViewById(R.id.bitmap).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_ad).performClick();
        return file(next(speed, ShareActivity.class));
    }

    @Test
    public void motionVideoTrimsThenSpeedsUpTheRangeUnderAPickedSong() throws Exception {
        Activity speed = speedScreenAt(1f);
        pickSong(speed, R.id.imgbtn_add, "high.mp3");
        speed.findViewById(R.id.toolbar_create).performClick();
        Intent share = next(speed, ShareActivity.class);
        File out = file(share);
        assertEquals(2, seconds(out), 0.1);
        assertEquals("video\naudio", TestMedia.probe(out, "stream=codec_type"));
        assertEquals(880, hz(out), 40);
        Tools.start(share);
    }

    @Test
    public void motionVideoAtX2ThroughTheLogoDialogSpeedsUpItsOwnSoundToo() throws Exception {
        File out = throughTheLogoDialog(1f);
        assertEquals(2, seconds(out), 0.1);
        // The whole range's sound, 2 s of 220 Hz then 2 s of 330 Hz, in the 2 s.
        assertEquals(275, hz(out), 20);
    }

    @Test
    public void motionVideoAtX1_2ThroughTheLogoDialogSpeedsUpItsSoundAlike() throws Exception {
        File out = throughTheLogoDialog(0.6f);
        // 4 s at x1.2 is cut at its whole 3 s, which the picture and its sound, sped up alike, both fill.
        String[] streams = TestMedia.probe(out, "stream=duration").split("\n");
        assertEquals(3, Double.parseDouble(streams[0]), 0.15);
        assertEquals(3, Double.parseDouble(streams[1]), 0.15);
    }

    @Test
    public void audioVideoMixerLaysAPickedSongUnderTheRange() throws Exception {
        Activity trim = Tools.openTool(2, video);
        range(trim);
        trim.findViewById(R.id.toolbar_create).performClick();
        Intent trimmed = next(trim, AudioVideoMixerActivity.class);
        assertEquals(4, seconds(file(trimmed)), 0.3);

        Activity mixer = Tools.start(trimmed);
        pickSong(mixer, R.id.imgbtn_add, "low.mp3");
        mixer.findViewById(R.id.Mixer_save).performClick();
        Intent share = next(mixer, ShareActivity.class);
        File out = file(share);
        assertEquals(4, seconds(out), 0.3);
        assertEquals("video\naudio", TestMedia.probe(out, "stream=codec_type"));
        assertEquals(440, hz(out), 40);
        Tools.start(share);
    }

    @Test
    public void reverseLaysAPickedSongUnderTheReversedRange() throws Exception {
        Activity reverse = Tools.openTool(3, video);
        range(reverse);
        pickSong(reverse, R.id.btnadd, "high.mp3");
        // The slice's right thumb from the song's end (9 s) to about 2.5 s: a 2 s slice under the 4 s range.
        View slice = reverse.findViewById(R.id.audioSeekBar);
        float thumb = 10 * slice.getResources().getDisplayMetrics().density;
        float track = slice.getWidth() - slice.getPaddingLeft() - slice.getPaddingRight() - 2 * thumb;
        Tools.drag(slice, slice.getPaddingLeft() + thumb + track, slice.getPaddingLeft() + thumb + track * 2.5f / 9);
        reverse.findViewById(R.id.CompressButton).performClick();
        Intent share = next(reverse, ShareActivity.class);
        File out = file(share);
        assertEquals(4, seconds(out), 0.3);
        assertEquals("video\naudio", TestMedia.probe(out, "stream=codec_type"));
        assertEquals(2, Double.parseDouble(TestMedia.probe(out, "stream=duration").split("\n")[1]), 0.1);
        assertEquals(880, hz(out), 40);
        Tools.start(share);
    }

    @Test
    public void reverseMutedHasNoSoundTrack() throws Exception {
        Activity reverse = Tools.openTool(3, video);
        range(reverse);
        reverse.findViewById(R.id.btnmute).performClick();
        reverse.findViewById(R.id.CompressButton).performClick();
        File out = file(next(reverse, ShareActivity.class));
        assertEquals(4, seconds(out), 0.3);
        assertEquals("video", TestMedia.probe(out, "stream=codec_type"));
    }

    @Test
    public void motionVideoWithoutASpeedChangeSaysSoAndRendersNothing() throws Exception {
        Activity trim = Tools.openTool(1, video);
        idle(1000);
        trim.findViewById(R.id.toolbar_create).performClick();
        Activity speed = Tools.start(next(trim, SlowSpeedActivity.class));
        speed.findViewById(R.id.toolbar_create).performClick();
        idle(500);
        assertEquals("You have not apply Speed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(speed).getNextStartedActivity());
    }

    @Test
    public void songPickerBackCancelsAndDoneConfirms() throws Exception {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectAudio.class);
        Activity picker = Tools.start(pick);
        Tools.awaitUntil(() -> ((ListView) picker.findViewById(R.id.listview)).getAdapter() != null, 5);
        picker.findViewById(R.id.btn_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        Activity again = Tools.start(pick);
        Tools.awaitUntil(() -> ((ListView) again.findViewById(R.id.listview)).getAdapter() != null, 5);
        again.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
