package unnamed;

/**
 * Handed to the trimmer views, which only keep it.
 */
public interface TrimClickListener {
}
