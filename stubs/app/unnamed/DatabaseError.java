package unnamed;

// Part of the settings database (a small replacement for the hosted one): the error type of
// ValueEventListener.onCancelled. The file-backed database never cancels a listener.
public class DatabaseError {

    private DatabaseError() {
    }
}
