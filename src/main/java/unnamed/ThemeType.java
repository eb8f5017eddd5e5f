package unnamed;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The slideshow themes, in the order the theme list shows them. A theme's name is also the key it
 * is saved under and the name of its frame folder. Every theme plays the bundled theme track until
 * the user picks a song.
 */
public enum ThemeType {
    Shuffle(R.drawable.theme_shuffle),
    XFade(R.drawable.theme_xfade, TransitionFactory.Transition.X_FADE),
    Push(R.drawable.theme_push, TransitionFactory.Transition.Roll2D_RL, TransitionFactory.Transition.Roll2D_LR, TransitionFactory.Transition.Roll2D_BT, TransitionFactory.Transition.Roll2D_TB),
    Slide(R.drawable.theme_slide, TransitionFactory.Transition.SLIDE_ANIM),
    CrossIn(R.drawable.theme_crossin, TransitionFactory.Transition.CROSS_IN),
    FourTriangle(R.drawable.theme_fourtriangle, TransitionFactory.Transition.FOUR_TRIANGLE),
    EclipseIn(R.drawable.theme_eclipsein, TransitionFactory.Transition.ECLIPSE_IN),
    PinWheel(R.drawable.theme_pinwheel, TransitionFactory.Transition.PIN_WHEEL),
    SquareIn(R.drawable.theme_squarein, TransitionFactory.Transition.SQUARE_IN),
    CircleIn(R.drawable.theme_circlein, TransitionFactory.Transition.CIRCLE_IN),
    Dynamic(R.drawable.theme_dynamic, TransitionFactory.Transition.SQUARE_OUT, TransitionFactory.Transition.X_FADE, TransitionFactory.Transition.Roll2D_RL, TransitionFactory.Transition.CIRCLE_IN, TransitionFactory.Transition.SLIDE_ANIM, TransitionFactory.Transition.PIN_WHEEL),
    OpenDoor(R.drawable.theme_opendoor, TransitionFactory.Transition.OPEN_DOOR),
    HorizontalRect(R.drawable.theme_horizontalrect, TransitionFactory.Transition.HORIZONTAL_RECT),
    Fence(R.drawable.theme_fence, TransitionFactory.Transition.FENCE);

    private int thumbResId;
    private TransitionFactory.Transition[] transitions;

    ThemeType(int thumbResId, TransitionFactory.Transition... transitions) {
        this.thumbResId = thumbResId;
        this.transitions = transitions;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getRawResId() {
        return R.raw.theme_music;
    }

    /**
     * The transitions the theme uses, one per photo pair in turn. Shuffle uses all of them, in a
     * new random order on every call.
     */
    public ArrayList<TransitionFactory.Transition> getTransitions() {
        if (this == Shuffle) {
            ArrayList<TransitionFactory.Transition> all = new ArrayList<>(Arrays.asList(TransitionFactory.Transition.values()));
            Collections.shuffle(all);
            return all;
        }
        return new ArrayList<>(Arrays.asList(transitions));
    }
}
