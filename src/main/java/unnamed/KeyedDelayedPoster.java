/*
 * Posts runnables to the main looper after a delay. Each keyed post carries one shared KeyRef per
 * key as its message token. acquire counts each pending post for a key. The overridden
 * dispatchMessage runs the task and then releases one count, dropping the map entry when the count
 * reaches zero. An empty key skips the map and uses a plain postDelayed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts delayed runnables to the main thread, grouped under string keys.
 */
public final class KeyedDelayedPoster {

    static final class KeyRef {
        private KeyRef(String key) {
            this.key = key;
        }

        final String key;
        int refCount = 0;
    }

    /**
     * Guarded by its own monitor in acquire and release; holds an entry only while at least one
     * keyed post for that key is counted.
     */
    private static final Map<String, KeyRef> refs = new HashMap<String, KeyRef>();
        private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            Runnable callback = msg.getCallback();
            // Only keyed posts carry a KeyRef as obj, so only they release a count; plain
            // postDelayed messages and other messages fall through to normal dispatch.
            if (callback != null && msg.obj instanceof KeyRef) {
                callback.run();
                release((KeyRef) msg.obj);
            } else {
                super.dispatchMessage(msg);
            }
        }
    };


    public static void post(String key, Runnable task, long delay) {
        if ("".equals(key)) {
            handler.postDelayed(task, delay);
        } else {
            KeyRef keyRef = acquire(key);
            // postAtTime works in uptime, so the delay is added to SystemClock.uptimeMillis(); for
            // example, a 500 ms delay posted at uptime 10000 runs at 10500.
            handler.postAtTime(task, keyRef, SystemClock.uptimeMillis() + delay);
        }
    }

    private static KeyRef acquire(String key) {
        synchronized (refs) {
            KeyRef keyRef = refs.get(key);
            if (keyRef == null) {
                keyRef = new KeyRef(key);
                refs.put(key, keyRef);
            }
            keyRef.refCount++;
            return keyRef;
        }
    }

    private static void release(KeyRef keyRef) {
        synchronized (refs) {
            if (--keyRef.refCount == 0) {
                String key = keyRef.key;
                // If the map held some other KeyRef for this key, that entry is put back, so only
                // this exact object's mapping is dropped.
                KeyRef removed = refs.remove(key);
                if (removed != keyRef) {
                    refs.put(key, removed);
                }
            }
        }
    }
}
