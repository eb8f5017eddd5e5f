/*
 * Process-wide mutable state shared through static fields: lists of playback flags, border layouts
 * and frame styles, a selected index, a last index and a current path.
 */
package unnamed;

import com.dorlavia.moviemaker.videoeditor.videocollage.utils.BorderFrameLayout;

import java.util.ArrayList;

public class SessionState {
    public static ArrayList<PlaybackFlags> toggleStates = new ArrayList();
    public static ArrayList<BorderFrameLayout> borderLayouts = new ArrayList();
    public static ArrayList<FrameStyle> settingsList = new ArrayList();
    public static int selectedIndex = 0;
    public static int lastIndex = 0;
    public static String currentPath = "";
}
