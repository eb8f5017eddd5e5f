package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The transitions of the photo-to-video slideshow. Each pair of photos gets frameCount frames;
 * frame frameCount - 1 shows the next photo in full.
 */
public class TransitionFactory {

    /**
     * Frames per transition. With the 8 extra copies of the last frame that ImageCreatorService
     * adds, each photo takes 30 frames, the count the preview and the 30 fps export are built on.
     */
    public static final int frameCount = 22;

    /** Drops the photos the transitions were handed for the previous pair. */
    public static void prepare() {
        for (Transition transition : Transition.values()) {
            transition.setBitmaps(null, null);
        }
    }

    /** How far a transition is at a frame, from 0 at the first frame to 1 at the last. */
    private static float progress(int frame) {
        return Math.min(1f, Math.max(0f, frame / (frameCount - 1f)));
    }

    /**
     * SQUARE_OUT, SLIDE_ANIM and X_FADE are drawn by ImageCreatorService itself, the Roll2D
     * transitions by getFrame and the others are masks (getMask) through which the next photo
     * shows.
     */
    public enum Transition {
        SQUARE_OUT, SLIDE_ANIM, X_FADE,
        Roll2D_LR, Roll2D_RL, Roll2D_TB, Roll2D_BT,
        CIRCLE_IN, SQUARE_IN, CROSS_IN, FOUR_TRIANGLE, ECLIPSE_IN, PIN_WHEEL, OPEN_DOOR, HORIZONTAL_RECT, FENCE;

        private Bitmap current;
        private Bitmap next;

        public void setBitmaps(Bitmap current, Bitmap next) {
            this.current = current;
            this.next = next;
        }

        /**
         * A push: the next photo slides in from one side and pushes the current one out of the
         * other (LR: from the left to the right, RL: from the right, TB: from the top, BT: from the
         * bottom).
         */
        public Bitmap getFrame(Bitmap current, Bitmap next, int frame) {
            int width = current.getWidth();
            int height = current.getHeight();
            float p = progress(frame);
            // Where the current photo is moved to; the next one sits right beside it, on the side
            // it comes from.
            float dx = 0;
            float dy = 0;
            float nextX = 0;
            float nextY = 0;
            if (this == Roll2D_LR) {
                dx = p * width;
                nextX = dx - width;
            } else if (this == Roll2D_RL) {
                dx = -p * width;
                nextX = dx + width;
            } else if (this == Roll2D_TB) {
                dy = p * height;
                nextY = dy - height;
            } else if (this == Roll2D_BT) {
                dy = -p * height;
                nextY = dy + height;
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(current, dx, dy, paint);
            canvas.drawBitmap(next, nextX, nextY, paint);
            return result;
        }

        /**
         * A width x height mask for the frame: opaque where the next photo shows, transparent where
         * the current one still does. At the last frame it is opaque everywhere.
         */
        public Bitmap getMask(int width, int height, int frame) {
            float p = progress(frame);
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            float cx = width / 2f;
            float cy = height / 2f;
            // Half the diagonal: a circle this big around the centre covers the frame.
            float radius = (float) Math.hypot(width, height) / 2f;
            switch (this) {
                case CIRCLE_IN:
                    canvas.drawCircle(cx, cy, p * radius, paint);
                    break;
                case CROSS_IN:
                    canvas.drawRect(cx - p * cx, 0, cx + p * cx, height, paint);
                    canvas.drawRect(0, cy - p * cy, width, cy + p * cy, paint);
                    break;
                case FOUR_TRIANGLE: {
                    // One triangle on each edge, their tips moving in to the centre.
                    Path path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(width, 0);
                    path.lineTo(cx, p * cy);
                    path.close();
                    path.moveTo(width, 0);
                    path.lineTo(width, height);
                    path.lineTo(width - p * cx, cy);
                    path.close();
                    path.moveTo(width, height);
                    path.lineTo(0, height);
                    path.lineTo(cx, height - p * cy);
                    path.close();
                    path.moveTo(0, height);
                    path.lineTo(0, 0);
                    path.lineTo(p * cx, cy);
                    path.close();
                    canvas.drawPath(path, paint);
                    break;
                }
                case ECLIPSE_IN:
                    // A disc big enough to cover the frame passes in from the left until it is
                    // centred.
                    canvas.drawCircle(-radius + p * (cx + radius), cy, radius, paint);
                    break;
                case PIN_WHEEL: {
                    // Four blades turning open until they meet.
                    RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                    for (int blade = 0; blade < 4; blade++) {
                        canvas.drawArc(oval, blade * 90f, p * 90f, true, paint);
                    }
                    break;
                }
                case OPEN_DOOR:
                    canvas.drawRect(cx - p * cx, 0, cx + p * cx, height, paint);
                    break;
                case HORIZONTAL_RECT: {
                    float band = height / 5f;
                    for (int i = 0; i < 5; i++) {
                        float mid = band * i + band / 2f;
                        canvas.drawRect(0, mid - p * band / 2f, width, mid + p * band / 2f, paint);
                    }
                    break;
                }
                case FENCE: {
                    float board = width / 5f;
                    for (int i = 0; i < 5; i++) {
                        float mid = board * i + board / 2f;
                        canvas.drawRect(mid - p * board / 2f, 0, mid + p * board / 2f, height, paint);
                    }
                    break;
                }
                default:
                    // SQUARE_IN and any transition without a shape of its own: a rectangle of the
                    // frame's shape growing from the centre.
                    canvas.drawRect(cx - p * cx, cy - p * cy, cx + p * cx, cy + p * cy, paint);
                    break;
            }
            return mask;
        }
    }
}
