/*
 * Per-item on/off state for visibility, muting, looping and an enabled switch. Every flag starts
 * false and has a getter and a setter; the class holds no logic.
 */
package unnamed;

public class PlaybackFlags {
    private boolean visible = false;
    private boolean muted = false;
    private boolean looping = false;
    private boolean enabled = false;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
