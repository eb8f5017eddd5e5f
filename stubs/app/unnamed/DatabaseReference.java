package unnamed;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

// Part of the settings database (a small replacement for the hosted one): a node of the JSON
// tree; null when the node is absent.
public class DatabaseReference {

    private static final Set<ValueEventListener> listening = new HashSet<>();

    private final Object node;

    DatabaseReference(Object node) {
        this.node = node;
    }

    public DatabaseReference child(String name) {
        Object value = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
        return new DatabaseReference(value == JSONObject.NULL ? null : value);
    }

    // Delivers the node's snapshot once, on the main looper, while the network is connected; as
    // the hosted one with nothing cached, it delivers nothing offline. A listener removed before
    // then gets nothing.
    public void addValueEventListener(ValueEventListener listener) {
        listening.add(listener);
        NetworkInfo network = ((ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listening.contains(listener)) {
                    listener.onDataChange(new DataSnapshot(node));
                }
            });
        }
    }

    public void removeEventListener(ValueEventListener listener) {
        listening.remove(listener);
    }
}
