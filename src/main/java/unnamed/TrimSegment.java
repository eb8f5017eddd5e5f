/*
 * Describes a trimmed span by its label, position, start and end; getLength returns the end minus
 * the start.
 */
package unnamed;

public class TrimSegment {
    private String label;
    private int position = 0;
    private int start = 0;
    private int end = 0;

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Example: start 1500 and end 4000 give 2500. The result is negative if end is below start,
     * and equals -start while end is still 0.
     */
    public int getLength() {
        return end - start;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
