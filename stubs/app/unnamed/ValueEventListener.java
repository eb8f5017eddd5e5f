package unnamed;

// Part of the settings database (a small replacement for the hosted one): receives a node's
// snapshot.
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
