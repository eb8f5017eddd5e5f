/*
 * Turns touch gestures on an ImageView into its image matrix. One finger drags, and two fingers
 * zoom and rotate. savedMatrix holds a snapshot taken at the first finger down, at a second finger
 * down and when one finger lifts. Each move rebuilds matrix from that snapshot instead of adding
 * to the previous frame, so motion does not compound. mode decides what a move does. Only mode 2
 * zooms and rotates; any other mode drags. After every event the matrix is applied to the view and
 * the event is consumed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchListener implements View.OnTouchListener {
    /**
     * Angle of the finger line, in degrees, at the second finger down; each move rotates by the
     * difference from it.
     */
    private float startRotation = 0.0f;
    /**
     * Coordinates of both fingers at the second finger down; only whether it is null is ever read,
     * as the rotation guard.
     */
    private float[] startPoints = null;
    private Matrix matrix = new Matrix();
    private PointF midPoint = new PointF();
    /**
     * Set to 1 on the first finger down and to 2 on a second finger down more than 10 pixels away;
     * set to 0 when any finger lifts.
     */
    private int mode = 0;
    private float currentRotation = 0.0f;
    /**
     * Finger distance at the second finger down, used as the zoom denominator; zoom mode is
     * entered only when it exceeds 10, so it never divides by zero.
     */
    private float startSpacing = 1.0f;
    /**
     * Snapshot that each move starts from, so the matrix reflects the total motion since the
     * snapshot.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Anchor for drag offsets: the first finger at ACTION_DOWN, or the finger still down after
     * ACTION_POINTER_UP.
     */
    private PointF startPoint = new PointF();

    public ImageMatrixTouchListener(Context context) {
    }

    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking strips the pointer index and leaves the action code.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_UP) {
            // Only ACTION_POINTER_UP passes this test, so lifting one finger of a pinch resets
            // state the same way ACTION_UP does.
            if (!(action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_POINTER_DOWN || action != MotionEvent.ACTION_POINTER_UP)) {
                this.mode = 0;
                this.startPoints = null;
            }
        } else {
            this.mode = 0;
            this.startPoints = null;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Snapshots the current matrix so a new drag starts wherever the last gesture left
                // the image.
                this.savedMatrix.set(this.matrix);
                this.startPoint.set(event.getX(), event.getY());
                this.mode = 1;
                this.startPoints = null;
                break;

            case MotionEvent.ACTION_MOVE:

                    // Only mode 2 enters the zoom and rotation code; otherwise control falls
                    // through to the drag code below.
                    if (this.mode != 1 && this.mode == 2) {
                        try {
                            float distance = spacing(event);
                            // Zoom applies only when the fingers are more than 10 pixels apart.
                            // Example: spacing 200 at ACTION_POINTER_DOWN and 300 now scales by 1.5
                            // about midPoint.
                            if (distance > 10.0f) {
                                try {
                                    this.matrix.set(this.savedMatrix);
                                    this.matrix.postScale(distance / this.startSpacing, distance / this.startSpacing, this.midPoint.x, this.midPoint.y);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // startPoints is set only on ACTION_POINTER_DOWN, so rotation needs an
                            // earlier second-finger down and exactly two pointers.
                            if (this.startPoints != null && event.getPointerCount() == 2) {
                                try {
                                    this.currentRotation = rotationDegrees(event);
                                    // Example: a finger line at 0 degrees at the second finger
                                    // down and at 30 degrees now rotates the image by 30 degrees.
                                    float deltaAngle = this.currentRotation - this.startRotation;
                                    float[] matrixValues = new float[9];


                                    this.matrix.getValues(matrixValues);

                                    float tx = matrixValues[2];
                                    float ty = matrixValues[5];

                                    float sx = matrixValues[0];


                                    // The pivot is the view centre mapped through the current
                                    // matrix, including the translation held in elements 2 and 5.
                                    this.matrix.postRotate(deltaAngle, (((float) (view.getWidth() / 2)) * sx) + (((float) (view.getHeight() / 2)) * matrixValues[1]) + tx, (((float) (view.getWidth() / 2)) * matrixValues[3]) + (((float) (view.getHeight() / 2)) * matrixValues[4]) + ty);
                                    // Leaving the switch here skips the drag code below, which
                                    // would reset the matrix to savedMatrix and discard this zoom
                                    // and rotation.
                                    break;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        } catch (Exception e3) {
                            try {
                                e3.printStackTrace();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }

                        }
                    }



                // Drag rebuilds the matrix from the snapshot plus the offset from startPoint.
                // Example: a finger down at (100, 100) that moves to (130, 90) translates the
                // image by (30, -10).
                this.matrix.set(this.savedMatrix);
                this.matrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Distance between the first two pointers; at 10 pixels or less the mode is left
                // unchanged, so later moves keep dragging.
                this.startSpacing = spacing(event);
                if (this.startSpacing > 10.0f) {
                    try {
                        this.savedMatrix.set(this.matrix);
                        computeMidPoint(this.midPoint, event);
                        this.mode = 2;
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }
                // Recorded on every second finger down, even when the spacing was too small for
                // zoom mode.
                this.startPoints = new float[4];

                this.startPoints[0] = event.getX(0);
                this.startPoints[1] = event.getX(1);
                this.startPoints[2] = event.getY(0);
                this.startPoints[3] = event.getY(1);
                this.startRotation = rotationDegrees(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Re-snapshots the matrix and re-anchors on a remaining finger, so dragging
                // continues from where the pinch left the image without a jump.
                this.savedMatrix.set(this.matrix);
                // Picks a finger that stays down: index 1 if index 0 lifted, otherwise index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                this.startPoint.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        // Applied after every action, including ones the switch ignores; the change shows only
        // when the view's scale type is MATRIX.
        view.setImageMatrix(this.matrix);
        // Returning true consumes ACTION_DOWN, which keeps the later pointer and move events
        // arriving at this listener.
        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1, so the event must hold at least two pointers.
     * Example: pointers 120 by 160 pixels apart give 200.
     */
    private float spacing(MotionEvent event) {
        float diffX = event.getX(0) - event.getX(1);
        float diffY = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) ((diffX * diffX) + (diffY * diffY)));
    }

    /**
     * Midpoint of pointers 0 and 1, which becomes the zoom pivot.
     */
    private void computeMidPoint(PointF point, MotionEvent motionEvent) {
        point.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    /**
     * Angle of the vector from pointer 1 to pointer 0, in degrees between -180 and 180. Example:
     * pointer 0 directly right of pointer 1 gives 0, and directly below it gives 90.
     */
    private float rotationDegrees(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), (double) (motionEvent.getX(0) - motionEvent.getX(1))));
    }
}
