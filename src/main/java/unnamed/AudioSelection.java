package unnamed;

/**
 * The song picked in the audio picker, handed back to the tool that opened it. selectionState is 1
 * once a song has been picked; the tools reset it to 0.
 */
public class AudioSelection {

    public static int selectionState;
    public static String audioName;
    public static String audioPath;
}
