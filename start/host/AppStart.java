/*
 * Runs the app the way the launcher does, after Host.install has set up the host. follow starts an
 * intent's activity, then each activity that one starts, up to five. It prints the last screen's
 * class and its visible texts. start does this for a first launch, taps the skip button if that
 * screen has one, then launches again and saves the resulting screen.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches the app from its launcher activity under Robolectric, with the
 * host's stand-ins, follows the activities it starts and prints the screen that shows, with its
 * visible texts; writes it to target/screen.png where Robolectric's native graphics run.
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dsettings.database=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.install();
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("First launch:");
        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Looks the id up by name, so the class needs no compile-time R of the app.
        int skip = app.getResources().getIdentifier("btn_skip", "id", app.getPackageName());
        View skipButton = screen.findViewById(skip);
        if (skipButton != null) {
            System.out.println("Skip:");
            skipButton.performClick();
            // Follows the screen that the skip click started.
            follow(shadowOf(screen).getNextStartedActivity());
        }
        System.out.println("Later launch:");
        // Same test and same app state, so whatever the first launch saved decides this screen.
        screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        save(screen.getWindow().getDecorView(), new File("target/screen.png"));
    }

    /** Starts the intent's activity, and each one it starts in turn; prints the last one. */
    private static Activity follow(Intent intent) throws Exception {
        Activity screen = null;
        // Stops at five activities or when an activity starts nothing.
        for (int step = 0; intent != null && step < 5; step++) {
            // The intent must name its component; the class is loaded by that name.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screen = controller.get();
            // Three seconds of looper time let delayed posts, such as timed screen changes, run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        return screen;
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces, so each text prints on one line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View root, File file) {
        try {
            // At least 1 × 1, because createBitmap rejects a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file);
        } catch (Throwable e) {
            System.out.println("No picture: " + e);
        }
    }
}
