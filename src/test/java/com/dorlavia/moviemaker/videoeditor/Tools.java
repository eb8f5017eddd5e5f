package com.dorlavia.moviemaker.videoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dorlavia.moviemaker.videoeditor.activity.VideoListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import host.Host;
import unnamed.MediaFields;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens as a user would: the device's storage, the video list, waiting for work. */
public final class Tools {

    private Tools() {
    }

    /** An empty external storage with the host's stand-ins installed. */
    public static File storage() throws IOException {
        try (Stream<Path> files = Files.walk(Host.storage().toPath())) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).filter(f -> !f.equals(Host.storage())).forEach(File::delete);
        }
        Host.install();
        return Host.storage();
    }

    /** Starts the activity the intent names, through its whole start. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** As Main opens a tool: the video list with the tool's position, then a tap on the video. */
    public static Activity openTool(int position, File video) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("position", position);
        VideoListActivity list = (VideoListActivity) start(intent);
        GridView grid = list.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MediaFields) grid.getAdapter().getItem(i)).getName().equals(video.getAbsolutePath())) {
                grid.performItemClick(null, i, i);
                return start(shadowOf(list).getNextStartedActivity());
            }
        }
        throw new AssertionError("not listed: " + video);
    }

    /** Lets the main looper and the background work run until the condition holds or the seconds pass. */
    public static void awaitUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Drags a finger along a view from one x to another. */
    public static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** Waits as awaitUntil does until the activity starts another one. */
    public static Intent awaitNext(Activity activity, int seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        awaitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

}
