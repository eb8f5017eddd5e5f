package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// The settings database (a small replacement for the hosted one): its tree is a JSON file named
// by the system property "settings.database" or else the environment variable
// SETTINGS_DATABASE. No setting or no such file means an empty tree.
public class FirebaseDatabase {

    private final Object root;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static FirebaseDatabase getInstance() {
        String path = System.getProperty("settings.database");
        if (path == null) {
            path = System.getenv("SETTINGS_DATABASE");
        }
        Object root = new JSONObject();
        if (path != null && new File(path).isFile()) {
            try {
                String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
                root = new JSONTokener(text).nextValue();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read settings database " + path, e);
            }
        }
        return new FirebaseDatabase(root);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(root);
    }
}
