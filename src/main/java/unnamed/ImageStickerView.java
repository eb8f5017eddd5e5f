/*
 * Keeps the sticker's whole placement in one Matrix from bitmap pixels to view pixels. Dragging
 * post-translates it, the corner handle post-scales and post-rotates it about the image centre,
 * and the outline, hit tests and drawing all read back through it. ACTION_DOWN picks a mode
 * (delete, scale and rotate, drag, or decline), each ACTION_MOVE applies only the change since the
 * previous event, and ACTION_UP or ACTION_CANCEL ends the gesture. The OperationListener owner
 * decides selection and deletion and turns edit mode on and off through setInEdit.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image laid over the video. The view fills its parent and draws the image through a matrix,
 * so the image can be dragged, and scaled and rotated by the handle at its bottom-right corner.
 * In edit mode a frame, a delete handle (top-left) and the scale handle are drawn; out of edit
 * mode only the image is, so drawing the parent gives the picture to burn in. Touches outside the
 * image fall through to the views below.
 */
public class ImageStickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onSelect(ImageStickerView imageStickerView);

        void onMoveToFront(ImageStickerView imageStickerView);
    }

    /**
     * What the current gesture does; set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Stays false until the view has a size and the bitmap has been put at its starting place;
     * once true, later layouts no longer reset what the user moved.
     */
    private boolean placed = false;
    private boolean inEdit = false;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp in pixels; the touch area in isNear is 1.5 times this.
     */
    private final float handleRadius;

    private int mode = MODE_NONE;
    /**
     * Baselines taken from the previous event of the gesture, so every move applies a small step
     * and the matrix accumulates them.
     */
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;

    private OperationListener operationListener;

    public ImageStickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.parseColor("#2196F3"));
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setStyle(Paint.Style.STROKE);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    /**
     * The image starts centred, scaled down if needed to half the view's smaller side.
     */
    protected void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes a new bitmap start at the default spot even when the view is
        // already laid out; without a size yet, placement waits for onSizeChanged or onDraw.
        placed = false;
        placeBitmap();
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    private void placeBitmap() {
        // A zero width or height means layout has not happened yet, and placing then would give
        // the image a zero scale.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float maxSide = Math.min(getWidth(), getHeight()) / 2f;
        // Example: a 1080x1920 view gives maxSide 540; a 2000x1000 bitmap is scaled by 540/2000 =
        // 0.27 to 540x270, while a 200x100 one keeps scale 1, since the cap of 1 never enlarges
        // small images.
        float scale = Math.min(1f, maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.reset();
        matrix.postScale(scale, scale);
        // The offset is worked out from the scaled size, so the image centre lands on the view
        // centre: (1080 - 540) / 2 = 270 across for the example above.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap();
    }

    /**
     * Corners of the image on screen: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        // x,y pairs in bitmap pixels; mapPoints rewrites them in place into view coordinates, so
        // scale and rotation are included.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float centerX() {
        float[] c = corners();
        // The midpoint of the top-left and bottom-right corners is the image centre even after
        // rotation, since the matrix's affine map keeps midpoints.
        return (c[0] + c[4]) / 2f;
    }

    private float centerY() {
        float[] c = corners();
        return (c[1] + c[5]) / 2f;
    }

    private boolean isInBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // The touch is mapped back into bitmap pixels, so the test follows the rotated outline
        // rather than an upright box; a scale shrunk to zero has no inverse and counts as a miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    private boolean isNear(float x, float y, float px, float py) {
        float dx = x - px;
        float dy = y - py;
        // Comparing squares avoids a square root; 2.25 is 1.5 squared, so a handle answers within
        // 1.5 handleRadius, 18dp.
        return dx * dx + dy * dy <= handleRadius * handleRadius * 2.25f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Called here as well for a bitmap set before layout; once placed is true it returns at
        // once.
        placeBitmap();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 4; i++) {
                // The modulo makes corner 3 join corner 0, closing the outline from bottom-left
                // back to top-left.
                int next = (i + 1) % 4;
                canvas.drawLine(c[i * 2], c[i * 2 + 1], c[next * 2], c[next * 2 + 1], framePaint);
            }
            // Delete handle: a cross on red.
            float d = handleRadius / 2f;
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, markPaint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, markPaint);
            // Scale and rotate handle: a ring on blue.
            canvas.drawCircle(c[4], c[5], handleRadius, scalePaint);
            canvas.drawCircle(c[4], c[5], d, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested first, so where both handles overlap on a tiny
                // sticker, delete wins; handles answer only in edit mode.
                if (inEdit && isNear(x, y, c[0], c[1])) {
                    mode = MODE_NONE;
                    dispatchDeleteClick();
                    return true;
                }
                if (inEdit && isNear(x, y, c[4], c[5])) {
                    mode = MODE_SCALE_ROTATE;
                    // Distance and angle from the centre become the baseline the first move
                    // compares against.
                    startDistance = distanceToCenter(x, y);
                    startAngle = angleToCenter(x, y);
                    return true;
                }
                if (!isInBitmap(x, y)) {
                    // Returning false lets the touch fall through to the views below, and this
                    // view gets no further events of the gesture.
                    return false;
                }
                mode = MODE_DRAG;
                lastX = x;
                lastY = y;
                dispatchSelect();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Translation is in view pixels, whatever the current scale or rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_SCALE_ROTATE) {
                    float distance = distanceToCenter(x, y);
                    float angle = angleToCenter(x, y);
                    // A zero distance means the finger is exactly on the centre, where no ratio or
                    // angle step can be taken, so that move is skipped.
                    if (startDistance > 0 && distance > 0) {
                        float cx = centerX();
                        float cy = centerY();
                        // Example: going from 100px to 120px from the centre scales by 1.2, and
                        // going from 45 to 60 degrees turns by 15 degrees, both about the centre
                        // so it stays put.
                        float scale = distance / startDistance;
                        matrix.postScale(scale, scale, cx, cy);
                        matrix.postRotate(angle - startAngle, cx, cy);
                        // Moving the baseline forward keeps each step incremental, so the scale
                        // factors multiply up to the current distance over the first one.
                        startDistance = distance;
                        startAngle = angle;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * The delete handle was pressed.
     */
    protected void dispatchDeleteClick() {
        if (operationListener != null) {
            operationListener.onDeleteClick();
        }
    }

    /**
     * The image itself was pressed: it becomes the sticker being edited and the frontmost one.
     */
    protected void dispatchSelect() {
        if (operationListener != null) {
            operationListener.onSelect(this);
            // The owner hears of the selection before the reordering.
            operationListener.onMoveToFront(this);
        }
    }

    private float distanceToCenter(float x, float y) {
        float dx = x - centerX();
        float dy = y - centerY();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float angleToCenter(float x, float y) {
        // Degrees from atan2, in -180..180; with the screen's y axis pointing down, larger angles
        // turn clockwise, as postRotate does.
        return (float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
    }
}
