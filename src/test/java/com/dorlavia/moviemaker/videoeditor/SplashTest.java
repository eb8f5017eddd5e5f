/*
 * Drives the splash screen through its launch and checks where it goes. The leave helper can write
 * a settings JSON to a file named by the settings.database system property, and can drop the
 * network. It then builds Splash_Activity and steps the main looper's clock to catch the one
 * activity it starts. In these tests, a first launch offline and an online launch without a users
 * node both go to IntroActivity, while a later online launch reads admobInter from users and ends
 * in MainActivity. clearSettings removes the property after each test so it can't reach the next
 * one.
 */
package com.dorlavia.moviemaker.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dorlavia.moviemaker.videoeditor.activity.IntroActivity;
import com.dorlavia.moviemaker.videoeditor.activity.MainActivity;
import com.dorlavia.moviemaker.videoeditor.splash.Splash_Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import host.Host;
import unnamed.FirstLaunchPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start, through Splash's own code. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void clearSettings() {
        System.clearProperty("settings.database");
    }

    private static Intent leave(boolean online, String settings) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (settings != null) {
            File file = new File(Host.storage().getParentFile(), "settings.json");
            Files.write(file.toPath(), settings.getBytes());
            System.setProperty("settings.database", file.getPath());
        }
        if (!online) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // The 2 s count from the launch: the setup's own frames may already move the clock on.
        long launched = SystemClock.uptimeMillis();
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // Idling up to 1.9 s after launch and finding nothing started shows the screen waits at
        // least that long. The next 200 ms, reaching 2.1 s, must bring the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(launched + 1900 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Five more seconds with no second start shows the screen leaves only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        return next;
    }

    @Test
    public void firstLaunchOfflineLeavesForIntroOnceAfterTwoSeconds() throws Exception {
        Intent next = leave(false, "{\"users\": {\"admobInter\": \"inter-7\", \"isAdmobEnable\": 1}}");
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchOnlineReadsUsersNodeAndOpensMainWhenTheAdFails() throws Exception {
        // Marking the first launch as done moves this run off the first-launch path that leads to
        // Intro.
        new FirstLaunchPreferences(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        Intent next = leave(true, "{\"users\": {\"admobInter\": \"inter-7\", \"isAdmobEnable\": 1}}");
        assertEquals("inter-7", Splash_Activity.config.getAdmobInter());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building Main from the received intent checks that the intent can really start it.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    @Test
    public void onlineWithoutUsersNodeLeavesForIntroAfterTwoSeconds() throws Exception {
        Intent next = leave(true, "{}");
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }
}
