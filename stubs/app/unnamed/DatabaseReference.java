package unnamed;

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

    // Delivers the node's snapshot once, on the main looper.
    public void addValueEventListener(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(node)));
    }
}
