package unnamed;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

// Part of the settings database (a small replacement for the hosted one): a node of the JSON
// tree; null when the node is absent.
public class DatabaseReference {

    private final Object node;

    DatabaseReference(Object node) {
        this.node = node;
    }

    public DatabaseReference child(String name) {
        Object value = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
        return new DatabaseReference(value == JSONObject.NULL ? null : value);
    }

    // Delivers the node's snapshot once, on the main looper, while the network is connected; as
    // the hosted one with nothing cached, it delivers nothing offline.
    public void addValueEventListener(ValueEventListener listener) {
        NetworkInfo network = ((ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(node)));
        }
    }
}
