package unnamed;

/**
 * The screens that host a trimmer pass themselves in as this; the trimmer only keeps it.
 */
public interface TrimVideoListener {
}
