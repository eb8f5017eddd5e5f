/*
 * Defines the lifecycle and content-view calls that an activity or dialog forwards to a delegate.
 * Both static create factories return an ActivityDelegateImpl. A static registry keeps weak
 * references to delegates. registerDelegate and unregisterDelegate change it only while holding
 * the shared lock. Each removal pass also drops entries whose delegate has already been garbage
 * collected. The default night mode starts at -100, and this class never assigns it again.
 * getLocalNightMode returns the same -100 unless a subclass overrides it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public abstract class ActivityDelegate {
    private static int defaultNightMode = -100;
    /**
     * Weak references mean that being registered does not keep a delegate alive.
     */
    private static final ItemSet<WeakReference<ActivityDelegate>> activeDelegates = new ItemSet<>();
    private static final Object lock = new Object();

    public abstract void addContentView(View view, ViewGroup.LayoutParams layoutParams);

    /**
     * Does nothing unless a subclass overrides it; setTheme works the same way.
     */
    public void attachBaseContext(Context context) {
    }

    public abstract <T extends View> T findViewById(int i);

    public abstract ActionBarWrapper getActionBarWrapper();

    public int getLocalNightMode() {
        return -100;
    }

    public abstract MenuInflater getMenuInflater();

    public abstract boolean hasFeature(int i);

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract void onCreate(Bundle bundle);

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onPostCreate(Bundle bundle);

    public abstract void onPostResume();

    public abstract void onResume();

    public abstract void onSaveInstanceState(Bundle bundle);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void requestFeature(int i);

    public abstract void setContentView(View view);

    public abstract void setContentView(View view, ViewGroup.LayoutParams layoutParams);

    /**
     * Package-private, so only classes in this package can subclass it; the create factories are
     * the public entry points.
     */
    ActivityDelegate() {
    }

    public static ActivityDelegate create(Activity activity, DelegateCallback callback) {
        return new ActivityDelegateImpl(activity, callback);
    }

    public static ActivityDelegate create(Dialog dialog, DelegateCallback callback) {
        return new ActivityDelegateImpl(dialog, callback);
    }

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }

    static void registerDelegate(ActivityDelegate delegate) {
        synchronized (lock) {
            // Removing first keeps a delegate from being listed twice when it registers again.
            removeDelegate(delegate);
            activeDelegates.add(new WeakReference<>(delegate));
        }
    }

    static void unregisterDelegate(ActivityDelegate delegate) {
        synchronized (lock) {
            removeDelegate(delegate);
        }
    }

    // Drops the given delegate and any references already cleared by the GC.
    private static void removeDelegate(ActivityDelegate delegate) {
        // Both callers already hold this lock; taking it again is allowed because Java monitors
        // are reentrant.
        synchronized (lock) {
            Iterator<WeakReference<ActivityDelegate>> it = activeDelegates.iterator();
            while (it.hasNext()) {
                ActivityDelegate referenced = it.next().get();
                if (referenced == delegate || referenced == null) {
                    it.remove();
                }
            }
        }
    }

    public void setTheme(int i) {
    }

    public abstract void setTitle(CharSequence title);
}
