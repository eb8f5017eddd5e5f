/*
 * Renders the selected items into numbered JPEG transition frames on IntentService's worker thread
 * and records their paths, in play order, in the shared MyApplication.cachedPaths list. For each
 * neighbouring pair of items it builds a left and a right bitmap, picks a transition by pair
 * index, draws that transition's frames into a per-pair directory, optionally runs a filter on
 * each one, and appends each saved path, repeating the path of the last frame. Work stops early
 * when the saved theme no longer matches the intent's theme or MyApplication.pending is set. While
 * application.isEditModeEnable is set it waits after each saved frame, and it can jump to a pair
 * index the editor marks. Instance fields such as slideIndex and effectStep carry direction
 * choices from one pair to the next, and application.getOffset() picks one of two ways of building
 * each image; at the end Glide's memory cache is cleared on the main thread and the service stops
 * itself with the intent's start id.
 */
package com.dorlavia.moviemaker.videoeditor.phototovideo.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.AnimationActivity1;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import unnamed.BitmapScaler;
import unnamed.FilterFactory;
import unnamed.FilterRenderer;
import unnamed.ImageItem;
import com.bumptech.glide.Glide;
import unnamed.StoragePaths;
import unnamed.TransitionFactory;

/**
 * One service instance handles every intent queued while it is alive, one at a time on
 * IntentService's worker thread, so fields such as slideIndex, effectStep, alpha and the slide and
 * effect offsets keep their values from one job to the next. The loops poll MyApplication.pending,
 * application.isEditModeEnable and the saved theme, and this class sets none of those, so any
 * change to them comes from outside it. Of the shared state it writes only stopped,
 * MyApplication.firstChangedIndex and MyApplication.cachedPaths.
 */
public class ImageCreatorService extends IntentService {
    public static final Object LOCK;
    /**
     * Set to false when a job starts and to true when the job ends, or when it aborts from the
     * editor wait because MyApplication.pending was set. Being public and static, it can be read
     * without a reference to the service; nothing in this class reads it.
     */
    public static boolean stopped;
    /**
     * The application singleton, fetched in onCreate. Every setting the render loops read
     * (rotation, offset, filter flag, edit mode flag, saved theme, selected items) comes through
     * it, so it must be set before onHandleIntent runs, which the service lifecycle ensures
     * because onCreate precedes any start request.
     */
    MyApplication application;
    /**
     * Items for the current job, read again from the application at the start of each intent. Pair
     * i renders a transition from entry i to entry i + 1, and only imagePath is read from each
     * entry.
     */
    ArrayList<ImageItem> items;
    int itemCount;
    /**
     * Theme named by the intent's "selected_theme" extra. isCurrentTheme compares it with the
     * saved theme before nearly every step, so it must not be null, since equals is called on it;
     * a change of saved theme therefore ends the job at the next check.
     */
    private String themeName;
    /**
     * Offset of the incoming image in masked effect steps 1 (along x) and 3 (along y). Each masked
     * pair sets it to 110 and every frame subtracts 5, so frame 0 draws at 110, frame 10 at 60 and
     * frame 20 at 10; from frame 21 on it is zeroed before drawing.
     */
    private float effectOffset;
    /**
     * Counterpart of effectOffset for effect steps 2 (along x) and 4 (along y): it starts at -110
     * for each pair and gains 5 per frame, so frame 20 draws at -10, and from frame 21 on the
     * image sits at 0.
     */
    private float effectOffsetReverse;
    private int frameWidth;
    private Rect sourceRect;
    private Rect destRect;
    /**
     * Travel of the incoming image in SLIDE_ANIM and X_FADE. SLIDE_ANIM starts it at 500 and steps
     * 22.75 per frame, X_FADE starts it at 100 and steps 4.75; slideX counts down toward zero
     * while slideY mirrors it up from the negative side.
     */
    private float slideX;
    private float slideY;
    /**
     * SQUARE_OUT uses alpha and overlayAlpha and resets both at the start of each such pair; X_FADE
     * uses only alpha.
     */
    private int alpha;
    private int overlayAlpha;
    Random random = new Random();
    private int scalePercent = 80;
    private int[] directions = new int[]{1, 2, 3, 4};
    /**
     * Which of the four masked-effect directions the next pair reaching the final else branch
     * uses. It is raised before drawing and set back to 0 after step 4, so consecutive masked
     * pairs use 1, 2, 3, 4, 1 and so on; since the instance outlives a job, the cycle carries over
     * to the next intent.
     */
    private int effectStep = 0;
    /**
     * Direction counter shared by SLIDE_ANIM and X_FADE. Each such pair raises it before drawing
     * and it is reset to 0 once it reaches 4, so a SLIDE_ANIM pair, then an X_FADE pair, then
     * another SLIDE_ANIM pair get 1, 2 and 3. Value 1 moves the image along x from the negative
     * side, 2 along y from the negative side, 3 along x from the positive side and 4 along y from
     * the positive side.
     */
    private int slideIndex = 0;
    /**
     * Start id of the intent being handled, read from the extra that onStart puts on it.
     */
    private int currentStartId;
    /**
     * Extra key under which onStart stores the start id. Any string works as long as onStart and
     * onHandleIntent use the same one and it does not collide with an extra the caller sets, such
     * as "selected_theme".
     */
    private static final String START_ID_EXTRA = "image_creator_start_id";

    static {
        LOCK = new Object();
        stopped = false;
    }

    /**
     * The name is handed to IntentService, which uses it for its worker thread.
     */
    public ImageCreatorService(String name) {
        super(name);
    }

    /**
     * Android creates services through a no-argument constructor; this one names the worker thread
     * after the class.
     */
    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    /**
     * Returns bitmap turned by degrees about its top-left corner. Bitmap.createBitmap with a
     * matrix sizes the result to the rotated bounds, so a 90 degree turn of a 400 × 300 image
     * gives a 300 × 400 bitmap, and the final true asks for filtered sampling, which smooths
     * angles that are not multiples of 90.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // A zero angle returns the argument itself, not a copy, so a caller that recycles the
        // result also recycles what it passed in; the callers in this class only call it when
        // rotation is non-zero.
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.application = MyApplication.getInstance();
        Log.e("print", "onCreate: " + this.application.rotation);
    }

    /**
     * IntentService's onStartCommand still calls this deprecated callback for each start request.
     * Overriding it is how the start id reaches the worker thread, since onHandleIntent receives
     * only the intent.
     */
    @Override // android.app.Service
    @Deprecated
    public void onStart(Intent intent, int startId) {
        // Tags the intent with its start id, then IntentService queues it for onHandleIntent.
        intent.putExtra(START_ID_EXTRA, startId);
        // The extra must be added before this call, because the superclass hands the intent to the
        // worker queue here and onHandleIntent may read it at any time after.
        super.onStart(intent, startId);
    }

    /**
     * Runs on the worker thread, one intent at a time. It sets the per-job state (theme, items,
     * cached paths, stopped flag, start id) before generateImages draws anything, because
     * generateImages reads the theme and items from its very first check on.
     */
    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        this.themeName = intent.getStringExtra("selected_theme");
        this.items = this.application.getSelectedItems();
        this.application.clearCachedPaths();
        stopped = false;
        // Falls back to -1 when the extra is missing. stopSelf(-1) behaves like stopSelf(), so a
        // job without the extra would stop the service even if more intents were queued.
        this.currentStartId = intent.getIntExtra(START_ID_EXTRA, -1);
        generateImages();
    }

    /**
     * Walks the items in neighbouring pairs and writes one numbered JPEG per transition frame.
     * Both branches of the offset test run the same pair loop and differ only in how the left and
     * right images are built. Each pass picks a transition, renders its frames, waits for the
     * editor after each saved frame, and then either carries the right image forward or leaves the
     * next left image to be decoded afresh.
     */
    private void generateImages() {
        System.currentTimeMillis();
        this.itemCount = this.items.size();
        // Offset 0 builds each image from a background made by BitmapScaler.createBackground and
        // passed to composeFrame; any other value uses BitmapScaler.fitToFrame. The two loops are
        // otherwise the same, so a change to one usually needs the same change in the other.
        if (this.application.getOffset() == 0) {
            int i = 0;
            // Holds the right image of the pair last finished in order, so the next pair can start
            // from it without another decode; it is null before the first pair and after an editor
            // jump.
            Bitmap previous = null;
            // The loop needs at least two items: with 0 or 1 the body never runs and the method
            // goes straight to clearing Glide's memory and stopping. A theme change or the pending
            // flag is caught here between pairs as well as inside each frame loop.
            while (i < this.items.size() - 1 && isCurrentTheme() && !MyApplication.pending) {
                // Each pair writes into its own directory, chosen from the transition mode's
                // string form and the pair index, so frame files of different pairs never share a
                // folder even though every pair names its files img00.jpg upward.
                File frameDir = StoragePaths.getFrameDirectory(MyApplication.transitionMode.toString(), i);
                Bitmap current;
                // Only the first pair decodes its left image in this branch; later pairs normally
                // reuse the right image of the pair before, which saves one decode per pair.
                if (i == 0) {
                    Bitmap source = BitmapScaler.decodeBitmap(this.items.get(i).imagePath);
                    // The same rotation is applied to every decoded image, left and right, so both
                    // images of a pair share one orientation. A zero rotation skips rotateBitmap
                    // entirely.
                    if (this.application.rotation != 0) {
                        source = rotateBitmap(source, this.application.rotation);
                    }
                    Bitmap background = BitmapScaler.createBackground(source, MyApplication.thumbHeight, MyApplication.thumbWidth);
                    current = BitmapScaler.composeFrame(source, background, MyApplication.thumbHeight, MyApplication.thumbWidth, this);
                    // Both inputs are recycled right after composing, so composeFrame must return
                    // a new bitmap rather than one of its arguments.
                    background.recycle();
                    source.recycle();
                    System.gc();
                } else if (previous != null && !previous.isRecycled()) {
                    current = previous;
                } else {
                    Bitmap source = BitmapScaler.decodeBitmap(this.items.get(i).imagePath);
                    if (this.application.rotation != 0) {
                        source = rotateBitmap(source, this.application.rotation);
                    }
                    Bitmap background = BitmapScaler.createBackground(source, MyApplication.thumbHeight, MyApplication.thumbWidth);
                    current = BitmapScaler.composeFrame(source, background, MyApplication.thumbHeight, MyApplication.thumbWidth, this);
                    background.recycle();
                    source.recycle();
                }
                // The right image is always decoded fresh, then rotated and composed the same way
                // as the left one.
                Bitmap nextSource = BitmapScaler.decodeBitmap(this.items.get(i + 1).imagePath);
                if (this.application.rotation != 0) {
                    nextSource = rotateBitmap(nextSource, this.application.rotation);
                }
                Bitmap nextBackground = BitmapScaler.createBackground(nextSource, MyApplication.thumbHeight, MyApplication.thumbWidth);
                Bitmap next = BitmapScaler.composeFrame(nextSource, nextBackground, MyApplication.thumbHeight, MyApplication.thumbWidth, this);
                nextBackground.recycle();
                nextSource.recycle();
                System.gc();
                TransitionFactory.prepare();
                ArrayList<TransitionFactory.Transition> transitions = MyApplication.transitionMode.getTransitions();
                // Transitions are picked round-robin by pair index: with three transitions in the
                // mode, pairs 0, 1, 2, 3 and 4 use entries 0, 1, 2, 0 and 1. The mode must list at
                // least one transition, since a size of 0 makes the modulo throw
                // ArithmeticException.
                TransitionFactory.Transition currentTransition = transitions.get(i % MyApplication.transitionMode.getTransitions().size());
                ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
                // The transition gets both images before any frame is drawn; the roll branch also
                // passes them again to getFrame, and the masked effects ask this same transition
                // for their masks.
                currentTransition.setBitmaps(current, next);
                // index the outer loop continues from; edit mode may move it
                int lastIndex = i;

                // SQUARE_OUT fades the left image while a copy of the right image, squeezed into a
                // square, grows with its top-left corner moving from (200, 200) toward the origin.
                // alpha and overlayAlpha are reset here, so values left by an earlier pair or an
                // earlier X_FADE do not leak in.
                if (currentTransition == TransitionFactory.Transition.SQUARE_OUT) {
                    alpha = 200;
                    overlayAlpha = 105;
                    int squareSize = 59;
                    float squarePos = 200.0f;
                    for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                        // Each frame starts from a fresh transparent overlay that is thumbHeight
                        // wide and thumbWidth tall, because Bitmap.createBitmap takes width first;
                        // every frame bitmap in this class uses that same order.
                        Bitmap overlay = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Paint overlayPaint = new Paint();
                        overlayPaint.setAlpha(overlayAlpha);
                        // The square is "next" squashed to squareSize × squareSize, ignoring its
                        // aspect ratio, and drawn at (squarePos, squarePos) with alpha overlayAlpha.
                        // squareSize is never below 59, so createScaledBitmap never gets a zero
                        // size.
                        new Canvas(overlay).drawBitmap(Bitmap.createScaledBitmap(next, squareSize, squareSize, false), squarePos, squarePos, overlayPaint);
                        // The frame also starts transparent, so the left image drawn at alpha 200
                        // or less is laid over nothing rather than over the previous frame.
                        Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Canvas frameCanvas = new Canvas(frameBitmap);
                        Paint currentPaint = new Paint();
                        currentPaint.setAlpha(alpha);
                        Log.e("print", "createImages: " + alpha);
                        frameCanvas.drawBitmap(current, 0, 0, currentPaint);
                        // squareSize grows by 21 per frame from 59, so frames 0, 10 and 20 draw
                        // squares of 59, 269 and 479 pixels. Frame 21 draws exactly 500, which
                        // meets the limit and sends the next frame back to 59, after which the
                        // growth starts over.
                        if (squareSize >= 500) {
                            squareSize = 59;
                        } else {
                            squareSize += 21;
                        }
                        // squarePos falls by 9.52 per frame from 200: frame 20 draws at 9.6, frame
                        // 21 at about 0.08 and frame 22 at about -9.44, slightly past the origin.
                        // Only then is the value at or below 0, so frame 23 jumps back to 200.
                        if (squarePos <= 0) {
                            squarePos = 200;
                        } else {
                            squarePos -= 9.52f;
                        }
                        new Paint().setAlpha(alpha);
                        // Over frames 0–20, alpha goes 200, 195, … 100 and overlayAlpha goes 105,
                        // 112, … 245. Frame 21 draws 95 and 252, which stays within Paint's 0–255
                        // range. From frame 22 on, this reset followed by the -5 and +7 below
                        // holds them at 195 and 112.
                        if (frame >= 21) {
                            alpha = 200;
                            overlayAlpha = 105;
                        } else if (alpha <= 0) {
                            alpha = 0;
                        }
                        // The overlay is drawn at full strength; the square's translucency comes
                        // only from overlayAlpha, which was set on the paint used when the square
                        // went onto the overlay.
                        frameCanvas.drawBitmap(overlay, 0, 0, new Paint());
                        alpha -= 5;
                        overlayAlpha += 7;

                        // With filtering on, a new FilterRenderer is built for every frame using
                        // the filter chosen in AnimationActivity1.imageFilter, and its output
                        // replaces frameBitmap before saving. In this block, as in the offset-0
                        // SLIDE_ANIM block, that happens before the theme check; the other blocks
                        // filter only after a theme check has passed.
                        if (application.applyFilter) {
                            FilterRenderer filter = new FilterRenderer(this);
                            filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                            filter.setImage(frameBitmap);
                            frameBitmap = filter.getFilteredBitmap();
                        }
                        // The theme is checked again after drawing, so a frame finished just after
                        // the user switched theme is neither written nor recorded.
                        if (isCurrentTheme()) {
                            // Files are named by frame number padded to two digits: frame 3
                            // becomes img03.jpg and frame 12 img12.jpg, while a number of 100 or
                            // more simply gets three digits.
                            File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                            try {
                                // A file of the same name, for example one left by an earlier job
                                // on the same pair, is deleted before being rewritten.
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream fos;
                                fos = new FileOutputStream(file);
                                // Quality 100 is the highest JPEG setting. JPEG keeps no alpha
                                // channel, so any partly transparent pixels from the alpha draws
                                // are flattened when the frame is saved.
                                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                continue;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                continue;
                            }

                            // wait while the editor is open; it may pick a new index to continue from
                            boolean editorPickedIndex = false;
                            // The wait spins without sleeping for as long as edit mode is on. Each
                            // pass copies any firstChangedIndex other than the Integer.MAX_VALUE
                            // sentinel into lastIndex, so the last value the editor set before
                            // leaving edit mode wins.
                            while (application.isEditModeEnable) {
                                if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                    lastIndex = MyApplication.firstChangedIndex;
                                    editorPickedIndex = true;
                                }
                                // Pending while editing ends the job at once: stopSelf() without a
                                // start id stops the service even if other intents are queued, and
                                // the return skips the Glide cleanup and the stopSelf call at the
                                // end of generateImages.
                                if (MyApplication.pending) {
                                    stopped = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            // When the editor picked an index, the path list is rebuilt from a
                            // copy. Math.max(0, lastIndex - lastIndex) is 0, so keepCount is 0 and
                            // no old entries are copied back: cachedPaths ends up empty, and this
                            // frame's path and the rest of this pair's frames are then appended to
                            // the emptied list.
                            if (editorPickedIndex) {
                                ArrayList<String> previousPaths = new ArrayList<>();
                                previousPaths.addAll(MyApplication.cachedPaths);
                                MyApplication.cachedPaths.clear();
                                int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                for (int k2 = 0; k2 < keepCount; k2++) {
                                    MyApplication.cachedPaths.add(previousPaths.get(k2));
                                }
                                // Resetting the sentinel keeps a later edit session within the
                                // same pair from picking up the index already handled and clearing
                                // the list again.
                                MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                            }
                            // Checked after the wait because the theme or pending flag may have
                            // changed while editing; breaking here leaves the frame file on disk
                            // but out of cachedPaths.
                            if (!isCurrentTheme() || MyApplication.pending) {
                                break;
                            }
                            // Paths are appended in play order, one per frame, only after the file
                            // has been written and closed.
                            MyApplication.cachedPaths.add(file.getAbsolutePath());
                            // hold the last frame of a transition a little longer
                            if (frame == TransitionFactory.frameCount - 1.0f) {
                                for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                    MyApplication.cachedPaths.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }

                } else if (currentTransition == TransitionFactory.Transition.SLIDE_ANIM) {

                    // SLIDE_ANIM keeps the left image still and slides the right one over it. The
                    // right image starts 500 pixels away and moves 22.75 per frame, so frame 20 is
                    // drawn 45 pixels off, and from frame 21 on it sits exactly in place.
                    slideX = 500.0f;
                    slideY = -500.0f;
                    // Raised once per pair before any frame is drawn, so all frames of a pair
                    // share one direction.
                    slideIndex = slideIndex + 1;
                    for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                        Bitmap overlay = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        // The left image is copied into overlay and overlay into the frame
                        // unchanged, so the frame begins as the full left image, and the right
                        // image is then drawn over it.
                        Canvas overlayCanvas = new Canvas(overlay);
                        overlayCanvas.drawBitmap(current, 0.0f, 0.0f, null);
                        Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Canvas frameCanvas = new Canvas(frameBitmap);
                        frameCanvas.drawBitmap(overlay, 0.0f, 0.0f, null);
                        new Paint().setAlpha(0);
                        // The reset happens before the draw, so frame 21 and later show the right
                        // image at offset 0; the step after the draw moves the values again, but
                        // the next frame resets them first.
                        if (frame >= 21) {
                            slideX = 0.0f;
                            slideY = 0.0f;
                        }
                        // Directions 1 and 2 use slideY, which runs from -500 up toward 0, so the
                        // image enters from the left or from the top; 3 and 4 use slideX, which
                        // runs from 500 down, so it enters from the right or from the bottom.
                        if (slideIndex == 1) {
                            frameCanvas.drawBitmap(next, slideY, 0.0f, new Paint());
                        } else if (slideIndex == 2) {
                            frameCanvas.drawBitmap(next, 0.0f, slideY, new Paint());
                        } else if (slideIndex == 3) {
                            frameCanvas.drawBitmap(next, slideX, 0.0f, new Paint());
                        } else if (slideIndex == 4) {
                            frameCanvas.drawBitmap(next, 0.0f, slideX, new Paint());
                        }
                        // The arithmetic is done in double and cast back to float; after k frames
                        // the values are 500 - 22.75k and -500 + 22.75k, for example 272.5 and
                        // -272.5 at k = 10.
                        slideX = (float) (((double) slideX) - 22.75d);
                        slideY = (float) (((double) slideY) + 22.75d);
                        // As in SQUARE_OUT, the filter runs before the theme check in this block;
                        // in the X_FADE and masked blocks, and everywhere in the non-zero offset
                        // loop, it runs only after that check.
                        if (application.applyFilter) {
                            FilterRenderer filter = new FilterRenderer(this);
                            filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                            filter.setImage(frameBitmap);
                            frameBitmap = filter.getFilteredBitmap();
                        }
                        // Saving, the editor wait and path recording follow the same rules as in
                        // SQUARE_OUT: a failed write skips the frame, pending while editing stops
                        // the service, and the last frame is listed 9 times.
                        if (isCurrentTheme()) {
                            File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));

                            try {
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream fos = new FileOutputStream(file);

                                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                continue;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                continue;
                            }

                            boolean editorPickedIndex = false;
                            while (application.isEditModeEnable) {
                                if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                    lastIndex = MyApplication.firstChangedIndex;
                                    editorPickedIndex = true;
                                }
                                if (MyApplication.pending) {
                                    stopped = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            if (editorPickedIndex) {
                                ArrayList<String> previousPaths = new ArrayList<>();
                                previousPaths.addAll(MyApplication.cachedPaths);
                                MyApplication.cachedPaths.clear();
                                int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                for (int k2 = 0; k2 < keepCount; k2++) {
                                    MyApplication.cachedPaths.add(previousPaths.get(k2));
                                }
                                MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                            }
                            if (!isCurrentTheme() || MyApplication.pending) {
                                break;
                            }
                            MyApplication.cachedPaths.add(file.getAbsolutePath());
                            if (frame == TransitionFactory.frameCount - 1.0f) {
                                for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                    MyApplication.cachedPaths.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Wrapping after 4 means the next SLIDE_ANIM or X_FADE pair starts again at
                    // direction 1.
                    if (this.slideIndex >= 4) {
                        this.slideIndex = 0;
                    }
                } else if (currentTransition == TransitionFactory.Transition.X_FADE) {

                    // X_FADE is a shorter slide that also fades in: the right image starts 100
                    // pixels away and moves 4.75 per frame, and its paint alpha starts at 103 and
                    // rises by 7 per frame, so frame 20 draws 5 pixels off with alpha 243.
                    slideX = 100.0f;
                    slideY = -100.0f;
                    slideIndex = slideIndex + 1;
                    alpha = 103;
                    for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                        Bitmap overlay = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        Canvas overlayCanvas = new Canvas(overlay);
                        overlayCanvas.drawBitmap(current, 0.0f, 0.0f, null);
                        Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Canvas frameCanvas = new Canvas(frameBitmap);
                        frameCanvas.drawBitmap(overlay, 0.0f, 0.0f, null);
                        Paint paint1 = new Paint();
                        // The alpha goes into paint1 before the frame-21 reset, so frame 21 draws
                        // with 103 + 7 × 21 = 250. From frame 22 on, the reset to 103 followed by
                        // the +7 leaves 110 each time, so later frames are drawn much fainter than
                        // frame 21.
                        paint1.setAlpha(alpha);

                        if (frame >= 21) {
                            slideX = 0.0f;
                            slideY = 0.0f;
                            alpha = 103;
                        }
                        // Direction choices match SLIDE_ANIM, but over 100 pixels instead of 500.
                        if (slideIndex == 1) {
                            frameCanvas.drawBitmap(next, slideY, 0.0f, paint1);
                        } else if (slideIndex == 2) {
                            frameCanvas.drawBitmap(next, 0.0f, slideY, paint1);
                        } else if (slideIndex == 3) {
                            frameCanvas.drawBitmap(next, slideX, 0.0f, paint1);
                        } else if (slideIndex == 4) {
                            frameCanvas.drawBitmap(next, 0.0f, slideX, paint1);
                        }
                        slideX = (float) (((double) slideX) - 4.75d);
                        slideY = (float) (((double) slideY) + 4.75d);
                        // Raised after the draw, so it only affects the next frame's paint.
                        alpha += 7;
                        // Here the filter runs only once the theme still matches, so a frame from
                        // a stale theme is never filtered.
                        if (isCurrentTheme()) {
                            if (application.applyFilter) {
                                FilterRenderer filter = new FilterRenderer(this);
                                filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                filter.setImage(frameBitmap);
                                frameBitmap = filter.getFilteredBitmap();
                            }
                            File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));

                            try {
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream fos = new FileOutputStream(file);

                                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                continue;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                continue;
                            }

                            boolean editorPickedIndex = false;
                            while (application.isEditModeEnable) {
                                if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                    lastIndex = MyApplication.firstChangedIndex;
                                    editorPickedIndex = true;
                                }
                                if (MyApplication.pending) {
                                    stopped = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            if (editorPickedIndex) {
                                ArrayList<String> previousPaths = new ArrayList<>();
                                previousPaths.addAll(MyApplication.cachedPaths);
                                MyApplication.cachedPaths.clear();
                                int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                for (int k2 = 0; k2 < keepCount; k2++) {
                                    MyApplication.cachedPaths.add(previousPaths.get(k2));
                                }
                                MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                            }
                            if (!isCurrentTheme() || MyApplication.pending) {
                                break;
                            }
                            MyApplication.cachedPaths.add(file.getAbsolutePath());
                            if (frame == TransitionFactory.frameCount - 1.0f) {
                                for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                    MyApplication.cachedPaths.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Shares the wrap with SLIDE_ANIM, so the two transitions together walk
                    // through directions 1 to 4.
                    if (this.slideIndex >= 4) {
                        this.slideIndex = 0;
                    }
                } else if (currentTransition == TransitionFactory.Transition.Roll2D_RL || currentTransition == TransitionFactory.Transition.Roll2D_LR || currentTransition == TransitionFactory.Transition.Roll2D_BT || currentTransition == TransitionFactory.Transition.Roll2D_TB) {
                    // The loop condition has no theme or pending test; the check at the top of the
                    // body does that job and logs when it stops.
                    for (int frame = 0; frame < TransitionFactory.frameCount; frame++) {
                        if (!isCurrentTheme() || MyApplication.pending) {
                            Log.e("ImageCreatorService", themeName + " break");
                            break;
                        }
                        Bitmap frameBitmap = currentTransition.getFrame(current, next, frame);
                        // Checked again after getFrame, so a theme change during rendering drops
                        // the frame before it is filtered or saved.
                        if (!isCurrentTheme()) {
                            break;
                        }
                        if (application.applyFilter) {
                            FilterRenderer filter = new FilterRenderer(this);
                            filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                            filter.setImage(frameBitmap);
                            frameBitmap = filter.getFilteredBitmap();
                        }
                        File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));

                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                            FileOutputStream fos = new FileOutputStream(file);

                            frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            continue;
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            continue;
                        }

                        boolean editorPickedIndex = false;
                        // Same editor wait as in the other blocks, except that it writes an
                        // error-level log line on every spin while edit mode stays on.
                        while (application.isEditModeEnable) {
                            Log.e("ImageCreatorService", "application.isEditModeEnable :");
                            if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                lastIndex = MyApplication.firstChangedIndex;
                                editorPickedIndex = true;
                            }
                            if (MyApplication.pending) {
                                Log.e("ImageCreatorService", "application.isEditModeEnable Break:");
                                stopped = true;
                                stopSelf();
                                return;
                            }
                        }
                        if (editorPickedIndex) {
                            ArrayList<String> previousPaths = new ArrayList<>();
                            previousPaths.addAll(MyApplication.cachedPaths);
                            MyApplication.cachedPaths.clear();
                            int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                            for (int k2 = 0; k2 < keepCount; k2++) {
                                MyApplication.cachedPaths.add(previousPaths.get(k2));
                            }
                            MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                        }
                        if (!isCurrentTheme() || MyApplication.pending) {
                            Log.i("ImageCreatorService", themeName + " :");
                            break;
                        }
                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                        if (frame == TransitionFactory.frameCount - 1.0f) {
                            for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                            }
                        }
                    }
                } else {
                    // Every transition not matched above lands here. Each such pair raises
                    // effectStep and restarts both offsets at 110 and -110, and the step number
                    // picks which offset and which axis the right image travels along.
                    this.effectStep += 1;
                    this.effectOffset = 110f;
                    this.effectOffsetReverse = -110f;
                    // Step 1 moves the right image along x from 110 toward 0.
                    if (this.effectStep == 1) {
                        for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                            Bitmap masked = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // With DST_OUT the mask's opaque pixels erase the left image beneath
                            // them, leaving holes where the mask is solid and the left image where
                            // it is clear.
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(masked);
                            canvas.drawBitmap(current, 0.0f, 0.0f, null);
                            // The mask is requested at the frame's width and height (thumbHeight,
                            // thumbWidth) for this frame. It is drawn at the origin, so a mask of any
                            // other size leaves the rest of "current" uncut.
                            canvas.drawBitmap(currentTransition.getMask(MyApplication.thumbHeight, MyApplication.thumbWidth, frame), 0.0f, 0.0f, maskPaint);
                            Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Canvas frameCanvas = new Canvas(frameBitmap);
                            // Zeroing happens before the draw, so from frame 21 on the right image
                            // is fully in place.
                            if (frame >= 21) {
                                this.effectOffset = 0.0f;
                                this.effectOffsetReverse = 0;
                            }
                            // The right image goes down first and the cut-out left image on top of
                            // it, so the right image shows only through the holes the mask opened.
                            frameCanvas.drawBitmap(next, this.effectOffset, 0.0f, null);

                            Math.floor(((double) (masked.getWidth() * this.scalePercent)) / 100.0d);
                            this.sourceRect = new Rect();
                            this.sourceRect.top = 0;
                            this.sourceRect.bottom = masked.getHeight();
                            this.sourceRect.left = 0;
                            this.sourceRect.right = masked.getWidth();
                            this.destRect = new Rect();
                            this.destRect.top = (MyApplication.thumbWidth / 2) - (masked.getHeight() / 2);
                            this.destRect.bottom = this.destRect.top + (this.sourceRect.bottom - this.sourceRect.top);
                            this.destRect.left = (MyApplication.thumbHeight / 2) - (masked.getWidth() / 2);
                            this.destRect.right = frameWidth;
                            Paint paint1 = new Paint();

                            // Both offsets advance every frame, though step 1 reads only
                            // effectOffset.
                            effectOffset -= 5f;
                            effectOffsetReverse += 5f;

                            // Drawn at the origin with a plain paint, so the cut-out left image
                            // covers the right image everywhere the mask left it intact.
                            frameCanvas.drawBitmap(masked, 0.0f, 0.0f, paint1);
                            // Filtering, saving, the editor wait and recording follow the same
                            // pattern as the X_FADE block, with the filter applied only after this
                            // theme check.
                            if (isCurrentTheme()) {
                                if (application.applyFilter) {
                                    FilterRenderer filter = new FilterRenderer(this);
                                    filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                    filter.setImage(frameBitmap);
                                    frameBitmap = filter.getFilteredBitmap();
                                }
                                File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream fos = new FileOutputStream(file);
                                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }
                                boolean editorPickedIndex = false;
                                while (application.isEditModeEnable) {
                                    if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                        lastIndex = MyApplication.firstChangedIndex;
                                        editorPickedIndex = true;
                                    }
                                    if (MyApplication.pending) {
                                        stopped = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (editorPickedIndex) {
                                    ArrayList<String> previousPaths = new ArrayList<>();
                                    previousPaths.addAll(MyApplication.cachedPaths);
                                    MyApplication.cachedPaths.clear();
                                    int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                    for (int k2 = 0; k2 < keepCount; k2++) {
                                        MyApplication.cachedPaths.add(previousPaths.get(k2));
                                    }
                                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                                }
                                if (!isCurrentTheme() || MyApplication.pending) {
                                    break;
                                }
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                                if (frame == TransitionFactory.frameCount - 1.0f) {
                                    for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (this.effectStep == 2) {
                        // Step 2 moves the right image along x from -110 toward 0, entering from
                        // the side opposite to step 1.
                        for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                            Bitmap masked = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(masked);
                            canvas.drawBitmap(current, 0.0f, 0.0f, null);
                            canvas.drawBitmap(currentTransition.getMask(MyApplication.thumbHeight, MyApplication.thumbWidth, frame), 0.0f, 0.0f, maskPaint);
                            Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Canvas frameCanvas = new Canvas(frameBitmap);
                            if (frame >= 21) {
                                this.effectOffset = 0.0f;
                                this.effectOffsetReverse = 0;
                            }
                            frameCanvas.drawBitmap(next, this.effectOffsetReverse, 0.0f, null);
                            Paint paint1 = new Paint();

                            effectOffset -= 5f;
                            effectOffsetReverse += 5f;
                            frameCanvas.drawBitmap(masked, 0.0f, 0.0f, paint1);
                            if (isCurrentTheme()) {
                                if (application.applyFilter) {
                                    FilterRenderer filter = new FilterRenderer(this);
                                    filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                    filter.setImage(frameBitmap);
                                    frameBitmap = filter.getFilteredBitmap();
                                }
                                File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream fos = new FileOutputStream(file);
                                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }
                                boolean editorPickedIndex = false;
                                while (application.isEditModeEnable) {
                                    if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                        lastIndex = MyApplication.firstChangedIndex;
                                        editorPickedIndex = true;
                                    }
                                    if (MyApplication.pending) {
                                        stopped = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (editorPickedIndex) {
                                    ArrayList<String> previousPaths = new ArrayList<>();
                                    previousPaths.addAll(MyApplication.cachedPaths);
                                    MyApplication.cachedPaths.clear();
                                    int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                    for (int k2 = 0; k2 < keepCount; k2++) {
                                        MyApplication.cachedPaths.add(previousPaths.get(k2));
                                    }
                                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                                }
                                if (!isCurrentTheme() || MyApplication.pending) {
                                    break;
                                }
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                                if (frame == TransitionFactory.frameCount - 1.0f) {
                                    for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (this.effectStep == 3) {
                        // Step 3 moves the right image along y from 110 toward 0.
                        for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                            Bitmap masked = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(masked);
                            canvas.drawBitmap(current, 0.0f, 0.0f, null);
                            canvas.drawBitmap(currentTransition.getMask(MyApplication.thumbHeight, MyApplication.thumbWidth, frame), 0.0f, 0.0f, maskPaint);
                            Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Canvas frameCanvas = new Canvas(frameBitmap);
                            if (frame >= 21) {
                                this.effectOffset = 0.0f;
                                this.effectOffsetReverse = 0;
                            }
                            frameCanvas.drawBitmap(next, 0.0f, this.effectOffset, null);
                            Paint paint1 = new Paint();

                            effectOffset -= 5f;
                            effectOffsetReverse += 5f;

                            frameCanvas.drawBitmap(masked, 0.0f, 0.0f, paint1);
                            if (isCurrentTheme()) {
                                if (application.applyFilter) {
                                    FilterRenderer filter = new FilterRenderer(this);
                                    filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                    filter.setImage(frameBitmap);
                                    frameBitmap = filter.getFilteredBitmap();
                                }
                                File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream fos = new FileOutputStream(file);
                                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }
                                boolean editorPickedIndex = false;
                                while (application.isEditModeEnable) {
                                    if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                        lastIndex = MyApplication.firstChangedIndex;
                                        editorPickedIndex = true;
                                    }
                                    if (MyApplication.pending) {
                                        stopped = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (editorPickedIndex) {
                                    ArrayList<String> previousPaths = new ArrayList<>();
                                    previousPaths.addAll(MyApplication.cachedPaths);
                                    MyApplication.cachedPaths.clear();
                                    int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                    for (int k2 = 0; k2 < keepCount; k2++) {
                                        MyApplication.cachedPaths.add(previousPaths.get(k2));
                                    }
                                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                                }
                                if (!isCurrentTheme() || MyApplication.pending) {
                                    break;
                                }
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                                if (frame == TransitionFactory.frameCount - 1.0f) {
                                    for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (this.effectStep == 4) {
                        // Step 4 moves the right image along y from -110 toward 0, the side
                        // opposite to step 3.
                        for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                            Bitmap masked = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(masked);
                            canvas.drawBitmap(current, 0.0f, 0.0f, null);
                            canvas.drawBitmap(currentTransition.getMask(MyApplication.thumbHeight, MyApplication.thumbWidth, frame), 0.0f, 0.0f, maskPaint);
                            Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Canvas frameCanvas = new Canvas(frameBitmap);
                            if (frame >= 21) {
                                effectOffset = 0.0f;
                                effectOffsetReverse = 0.0f;
                            }
                            frameCanvas.drawBitmap(next, 0.0f, effectOffsetReverse, null);
                            Paint paint1 = new Paint();

                            effectOffset -= 5f;
                            effectOffsetReverse += 5f;
                            frameCanvas.drawBitmap(masked, 0.0f, 0.0f, paint1);
                            if (isCurrentTheme()) {
                                if (application.applyFilter) {
                                    FilterRenderer filter = new FilterRenderer(this);
                                    filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                    filter.setImage(frameBitmap);
                                    frameBitmap = filter.getFilteredBitmap();
                                }
                                File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream fos = new FileOutputStream(file);
                                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }
                                boolean editorPickedIndex = false;
                                while (application.isEditModeEnable) {
                                    if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                        lastIndex = MyApplication.firstChangedIndex;
                                        editorPickedIndex = true;
                                    }
                                    if (MyApplication.pending) {
                                        stopped = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (editorPickedIndex) {
                                    ArrayList<String> previousPaths = new ArrayList<>();
                                    previousPaths.addAll(MyApplication.cachedPaths);
                                    MyApplication.cachedPaths.clear();
                                    int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                    for (int k2 = 0; k2 < keepCount; k2++) {
                                        MyApplication.cachedPaths.add(previousPaths.get(k2));
                                    }
                                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                                }
                                if (!isCurrentTheme() || MyApplication.pending) {
                                    break;
                                }
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                                if (frame == TransitionFactory.frameCount - 1.0f) {
                                    for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                    // After step 4 the counter returns to 0, so the next pair in this branch
                    // starts at step 1 again.
                    if (this.effectStep >= 4) {
                        this.effectStep = 0;
                    }
                }
                // Resumes after the index the editor chose, or after the current pair when no
                // choice was made. Example: the pair at i = 2 finishes with no edit, so the next
                // pass uses 3. If the editor set firstChangedIndex to 5 during this pair, the next
                // pass uses 6 and skips the pairs in between.
                boolean resumesInOrder = lastIndex == i;
                i = lastIndex + 1;
                // Carries the right-hand image forward as the next pair's left-hand image. This is
                // only correct when the next pass starts at lastIndex + 1 with lastIndex == i.
                // After an editor jump nothing is carried, so the next pass decodes its left-hand
                // image afresh.
                previous = resumesInOrder ? next : null;
            }
        } else {
            // Same pair loop for a non-zero offset: the left and right images come from
            // BitmapScaler.fitToFrame instead of a background plus composeFrame, and the
            // transition blocks repeat the offset-0 ones.
            int i = 0;
            Bitmap previous = null;
            while (i < this.items.size() - 1 && isCurrentTheme() && !MyApplication.pending) {
                File frameDir = StoragePaths.getFrameDirectory(MyApplication.transitionMode.toString(), i);
                Bitmap current;
                if (i == 0) {
                    Bitmap source = BitmapScaler.decodeBitmap(this.items.get(i).imagePath);
                    if (this.application.rotation != 0) {
                        source = rotateBitmap(source, this.application.rotation);
                    }
                    // fitToFrame receives the decoded image as both of its first two arguments;
                    // the result must be a separate bitmap, since source is recycled straight
                    // after.
                    current = BitmapScaler.fitToFrame(source, source, MyApplication.thumbHeight, MyApplication.thumbWidth, this);
                    source.recycle();
                    source.recycle();
                    System.gc();
                } else if (previous != null && !previous.isRecycled()) {
                    // As in the offset-0 loop, the right image of the finished pair becomes this
                    // pair's left image unless an editor jump cleared previous or it was recycled.
                    current = previous;
                } else {
                    Bitmap source = BitmapScaler.decodeBitmap(this.items.get(i).imagePath);
                    if (this.application.rotation != 0) {
                        source = rotateBitmap(source, this.application.rotation);
                    }
                    current = BitmapScaler.fitToFrame(source, source, MyApplication.thumbHeight, MyApplication.thumbWidth, this);
                    source.recycle();
                    source.recycle();
                }
                Bitmap nextSource = BitmapScaler.decodeBitmap(this.items.get(i + 1).imagePath);
                if (this.application.rotation != 0) {
                    nextSource = rotateBitmap(nextSource, this.application.rotation);
                }
                // The right image is built the same way as the left one, and its source is
                // released once fitToFrame has returned.
                Bitmap next = BitmapScaler.fitToFrame(nextSource, nextSource, MyApplication.thumbHeight, MyApplication.thumbWidth, this);
                nextSource.recycle();
                nextSource.recycle();
                System.gc();
                TransitionFactory.prepare();
                ArrayList<TransitionFactory.Transition> transitions = MyApplication.transitionMode.getTransitions();
                // Same round-robin choice as the offset-0 loop, keyed by the pair index i.
                TransitionFactory.Transition currentTransition = transitions.get(i % MyApplication.transitionMode.getTransitions().size());
                ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
                currentTransition.setBitmaps(current, next);
                // Starts equal to i; only the editor wait changes it, and the pair loop continues
                // from lastIndex + 1 afterwards.
                int lastIndex = i;

                // Same square-out numbers as the offset-0 branch: size 59 + 21 per frame, corner
                // 200 - 9.52 per frame, and alpha/overlayAlpha from 200/105 moving 5 and 7 per frame.
                if (currentTransition == TransitionFactory.Transition.SQUARE_OUT) {
                    alpha = 200;
                    overlayAlpha = 105;
                    int squareSize = 59;
                    float squarePos = 200.0f;
                    for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                        Bitmap overlay = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Paint overlayPaint = new Paint();
                        overlayPaint.setAlpha(overlayAlpha);
                        new Canvas(overlay).drawBitmap(Bitmap.createScaledBitmap(next, squareSize, squareSize, false), squarePos, squarePos, overlayPaint);
                        Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Canvas frameCanvas = new Canvas(frameBitmap);
                        Paint currentPaint = new Paint();
                        currentPaint.setAlpha(alpha);
                        Log.e("print", "createImages: " + alpha);
                        frameCanvas.drawBitmap(current, 0, 0, currentPaint);
                        if (squareSize >= 500) {
                            squareSize = 59;
                        } else {
                            squareSize += 21;
                        }
                        if (squarePos <= 0) {
                            squarePos = 200;
                        } else {
                            squarePos -= 9.52f;
                        }
                        new Paint().setAlpha(alpha);
                        if (frame >= 21) {
                            alpha = 200;
                            overlayAlpha = 105;
                        } else if (alpha <= 0) {
                            alpha = 0;
                        }
                        frameCanvas.drawBitmap(overlay, 0, 0, new Paint());
                        alpha -= 5;
                        overlayAlpha += 7;

                        // Unlike the offset-0 SQUARE_OUT block, the filter here runs only after
                        // the theme check passes.
                        if (isCurrentTheme()) {
                            if (application.applyFilter) {
                                FilterRenderer filter = new FilterRenderer(this);
                                filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                filter.setImage(frameBitmap);
                                frameBitmap = filter.getFilteredBitmap();
                            }
                            File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                            try {
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream fos;
                                fos = new FileOutputStream(file);
                                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                continue;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                continue;
                            }

                            // Same editor wait: it spins until edit mode ends, keeps the last
                            // index the editor set, and stops the service if pending is raised
                            // while waiting.
                            boolean editorPickedIndex = false;
                            while (application.isEditModeEnable) {
                                if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                    lastIndex = MyApplication.firstChangedIndex;
                                    editorPickedIndex = true;
                                }
                                if (MyApplication.pending) {
                                    stopped = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            if (editorPickedIndex) {
                                ArrayList<String> previousPaths = new ArrayList<>();
                                previousPaths.addAll(MyApplication.cachedPaths);
                                MyApplication.cachedPaths.clear();
                                int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                for (int k2 = 0; k2 < keepCount; k2++) {
                                    MyApplication.cachedPaths.add(previousPaths.get(k2));
                                }
                                MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                            }
                            if (!isCurrentTheme() || MyApplication.pending) {
                                break;
                            }
                            // From here on this block records paths exactly as the offset-0 block
                            // does, including the 8 extra entries for the last frame.
                            MyApplication.cachedPaths.add(file.getAbsolutePath());
                            if (frame == TransitionFactory.frameCount - 1.0f) {
                                for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                    MyApplication.cachedPaths.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }

                } else if (currentTransition == TransitionFactory.Transition.SLIDE_ANIM) {

                    // SLIDE_ANIM with the same 500-pixel start and 22.75 step as in the offset-0
                    // loop; slideIndex is shared with that loop and with X_FADE.
                    slideX = 500.0f;
                    slideY = -500.0f;
                    slideIndex = slideIndex + 1;
                    for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                        Bitmap overlay = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        Canvas overlayCanvas = new Canvas(overlay);
                        overlayCanvas.drawBitmap(current, 0.0f, 0.0f, null);
                        Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Canvas frameCanvas = new Canvas(frameBitmap);
                        frameCanvas.drawBitmap(overlay, 0.0f, 0.0f, null);
                        new Paint().setAlpha(0);
                        if (frame >= 21) {
                            slideX = 0.0f;
                            slideY = 0.0f;
                        }
                        if (slideIndex == 1) {
                            frameCanvas.drawBitmap(next, slideY, 0.0f, new Paint());
                        } else if (slideIndex == 2) {
                            frameCanvas.drawBitmap(next, 0.0f, slideY, new Paint());
                        } else if (slideIndex == 3) {
                            frameCanvas.drawBitmap(next, slideX, 0.0f, new Paint());
                        } else if (slideIndex == 4) {
                            frameCanvas.drawBitmap(next, 0.0f, slideX, new Paint());
                        }
                        slideX = (float) (((double) slideX) - 22.75d);
                        slideY = (float) (((double) slideY) + 22.75d);
                        // In this loop the filter sits inside the theme check, unlike the offset-0
                        // SLIDE_ANIM block.
                        if (isCurrentTheme()) {
                            if (application.applyFilter) {
                                FilterRenderer filter = new FilterRenderer(this);
                                filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                filter.setImage(frameBitmap);
                                frameBitmap = filter.getFilteredBitmap();
                            }
                            File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));

                            try {
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream fos = new FileOutputStream(file);

                                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                continue;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                continue;
                            }

                            boolean editorPickedIndex = false;
                            while (application.isEditModeEnable) {
                                if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                    lastIndex = MyApplication.firstChangedIndex;
                                    editorPickedIndex = true;
                                }
                                if (MyApplication.pending) {
                                    stopped = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            if (editorPickedIndex) {
                                ArrayList<String> previousPaths = new ArrayList<>();
                                previousPaths.addAll(MyApplication.cachedPaths);
                                MyApplication.cachedPaths.clear();
                                int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                for (int k2 = 0; k2 < keepCount; k2++) {
                                    MyApplication.cachedPaths.add(previousPaths.get(k2));
                                }
                                MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                            }
                            if (!isCurrentTheme() || MyApplication.pending) {
                                break;
                            }
                            MyApplication.cachedPaths.add(file.getAbsolutePath());
                            if (frame == TransitionFactory.frameCount - 1.0f) {
                                for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                    MyApplication.cachedPaths.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Same wrap as before, keeping slideIndex within 1 to 4 for the next
                    // SLIDE_ANIM or X_FADE pair.
                    if (this.slideIndex >= 4) {
                        this.slideIndex = 0;
                    }
                } else if (currentTransition == TransitionFactory.Transition.X_FADE) {

                    // X_FADE as in the offset-0 loop: 100-pixel start, 4.75 step, alpha from 103
                    // rising by 7, with frame 21 drawn at 250 and later frames at 110.
                    slideX = 100.0f;
                    slideY = -100.0f;
                    slideIndex = slideIndex + 1;
                    alpha = 103;
                    for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                        Bitmap overlay = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        Canvas overlayCanvas = new Canvas(overlay);
                        overlayCanvas.drawBitmap(current, 0.0f, 0.0f, null);
                        Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                        Canvas frameCanvas = new Canvas(frameBitmap);
                        frameCanvas.drawBitmap(overlay, 0.0f, 0.0f, null);
                        Paint paint1 = new Paint();
                        paint1.setAlpha(alpha);

                        if (frame >= 21) {
                            slideX = 0.0f;
                            slideY = 0.0f;
                            alpha = 103;
                        }
                        if (slideIndex == 1) {
                            frameCanvas.drawBitmap(next, slideY, 0.0f, paint1);
                        } else if (slideIndex == 2) {
                            frameCanvas.drawBitmap(next, 0.0f, slideY, paint1);
                        } else if (slideIndex == 3) {
                            frameCanvas.drawBitmap(next, slideX, 0.0f, paint1);
                        } else if (slideIndex == 4) {
                            frameCanvas.drawBitmap(next, 0.0f, slideX, paint1);
                        }
                        slideX = (float) (((double) slideX) - 4.75d);
                        slideY = (float) (((double) slideY) + 4.75d);
                        alpha += 7;
                        if (isCurrentTheme()) {
                            if (application.applyFilter) {
                                FilterRenderer filter = new FilterRenderer(this);
                                filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                filter.setImage(frameBitmap);
                                frameBitmap = filter.getFilteredBitmap();
                            }
                            File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));

                            try {
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream fos = new FileOutputStream(file);

                                frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                continue;
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                continue;
                            }

                            boolean editorPickedIndex = false;
                            while (application.isEditModeEnable) {
                                if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                    lastIndex = MyApplication.firstChangedIndex;
                                    editorPickedIndex = true;
                                }
                                if (MyApplication.pending) {
                                    stopped = true;
                                    stopSelf();
                                    return;
                                }
                            }
                            if (editorPickedIndex) {
                                ArrayList<String> previousPaths = new ArrayList<>();
                                previousPaths.addAll(MyApplication.cachedPaths);
                                MyApplication.cachedPaths.clear();
                                int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                for (int k2 = 0; k2 < keepCount; k2++) {
                                    MyApplication.cachedPaths.add(previousPaths.get(k2));
                                }
                                MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                            }
                            if (!isCurrentTheme() || MyApplication.pending) {
                                break;
                            }
                            MyApplication.cachedPaths.add(file.getAbsolutePath());
                            if (frame == TransitionFactory.frameCount - 1.0f) {
                                for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                    MyApplication.cachedPaths.add(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                    if (this.slideIndex >= 4) {
                        this.slideIndex = 0;
                    }
                } else if (currentTransition == TransitionFactory.Transition.Roll2D_RL || currentTransition == TransitionFactory.Transition.Roll2D_LR || currentTransition == TransitionFactory.Transition.Roll2D_BT || currentTransition == TransitionFactory.Transition.Roll2D_TB) {
                    for (int frame = 0; frame < TransitionFactory.frameCount; frame++) {
                        if (!isCurrentTheme() || MyApplication.pending) {
                            Log.e("ImageCreatorService", themeName + " break");
                            break;
                        }
                        Bitmap frameBitmap = currentTransition.getFrame(current, next, frame);
                        if (!isCurrentTheme()) {
                            break;
                        }
                        if (application.applyFilter) {
                            FilterRenderer filter = new FilterRenderer(this);
                            filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                            filter.setImage(frameBitmap);
                            frameBitmap = filter.getFilteredBitmap();
                        }
                        File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));

                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                            FileOutputStream fos = new FileOutputStream(file);

                            frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            continue;
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            continue;
                        }

                        // Same editor wait and logging as the offset-0 roll block.
                        boolean editorPickedIndex = false;
                        while (application.isEditModeEnable) {
                            Log.e("ImageCreatorService", "application.isEditModeEnable :");
                            if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                lastIndex = MyApplication.firstChangedIndex;
                                editorPickedIndex = true;
                            }
                            if (MyApplication.pending) {
                                Log.e("ImageCreatorService", "application.isEditModeEnable Break:");
                                stopped = true;
                                stopSelf();
                                return;
                            }
                        }
                        if (editorPickedIndex) {
                            ArrayList<String> previousPaths = new ArrayList<>();
                            previousPaths.addAll(MyApplication.cachedPaths);
                            MyApplication.cachedPaths.clear();
                            int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                            for (int k2 = 0; k2 < keepCount; k2++) {
                                MyApplication.cachedPaths.add(previousPaths.get(k2));
                            }
                            MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                        }
                        if (!isCurrentTheme() || MyApplication.pending) {
                            Log.i("ImageCreatorService", themeName + " :");
                            break;
                        }
                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                        if (frame == TransitionFactory.frameCount - 1.0f) {
                            for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                            }
                        }
                    }
                } else {
                    // Masked effects for a non-zero offset, with the same 110 and -110 start,
                    // 5-pixel step and four-step cycle as the offset-0 loop.
                    this.effectStep += 1;
                    this.effectOffset = 110f;
                    this.effectOffsetReverse = -110f;
                    if (this.effectStep == 1) {
                        for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                            Bitmap masked = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(masked);
                            canvas.drawBitmap(current, 0.0f, 0.0f, null);
                            // Each frame asks the transition for a mask of the frame size for that
                            // frame number and punches it out of the left image.
                            canvas.drawBitmap(currentTransition.getMask(MyApplication.thumbHeight, MyApplication.thumbWidth, frame), 0.0f, 0.0f, maskPaint);
                            Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Canvas frameCanvas = new Canvas(frameBitmap);
                            if (frame >= 21) {
                                this.effectOffset = 0.0f;
                                this.effectOffsetReverse = 0;
                            }
                            frameCanvas.drawBitmap(next, this.effectOffset, 0.0f, null);

                            Math.floor(((double) (masked.getWidth() * this.scalePercent)) / 100.0d);
                            this.sourceRect = new Rect();
                            this.sourceRect.top = 0;
                            this.sourceRect.bottom = masked.getHeight();
                            this.sourceRect.left = 0;
                            this.sourceRect.right = masked.getWidth();
                            this.destRect = new Rect();
                            this.destRect.top = (MyApplication.thumbWidth / 2) - (masked.getHeight() / 2);
                            this.destRect.bottom = this.destRect.top + (this.sourceRect.bottom - this.sourceRect.top);
                            this.destRect.left = (MyApplication.thumbHeight / 2) - (masked.getWidth() / 2);
                            this.destRect.right = frameWidth;
                            Paint paint1 = new Paint();

                            effectOffset -= 5f;
                            effectOffsetReverse += 5f;

                            // The cut-out left image goes over the right image, so the right image
                            // shows only through the mask's holes.
                            frameCanvas.drawBitmap(masked, 0.0f, 0.0f, paint1);
                            if (isCurrentTheme()) {
                                if (application.applyFilter) {
                                    FilterRenderer filter = new FilterRenderer(this);
                                    filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                    filter.setImage(frameBitmap);
                                    frameBitmap = filter.getFilteredBitmap();
                                }
                                File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream fos = new FileOutputStream(file);
                                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }
                                boolean editorPickedIndex = false;
                                while (application.isEditModeEnable) {
                                    if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                        lastIndex = MyApplication.firstChangedIndex;
                                        editorPickedIndex = true;
                                    }
                                    if (MyApplication.pending) {
                                        stopped = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (editorPickedIndex) {
                                    ArrayList<String> previousPaths = new ArrayList<>();
                                    previousPaths.addAll(MyApplication.cachedPaths);
                                    MyApplication.cachedPaths.clear();
                                    int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                    for (int k2 = 0; k2 < keepCount; k2++) {
                                        MyApplication.cachedPaths.add(previousPaths.get(k2));
                                    }
                                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                                }
                                if (!isCurrentTheme() || MyApplication.pending) {
                                    break;
                                }
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                                if (frame == TransitionFactory.frameCount - 1.0f) {
                                    for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (this.effectStep == 2) {
                        // Step 2 again: along x from -110 toward 0.
                        for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                            Bitmap masked = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(masked);
                            canvas.drawBitmap(current, 0.0f, 0.0f, null);
                            canvas.drawBitmap(currentTransition.getMask(MyApplication.thumbHeight, MyApplication.thumbWidth, frame), 0.0f, 0.0f, maskPaint);
                            Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Canvas frameCanvas = new Canvas(frameBitmap);
                            if (frame >= 21) {
                                this.effectOffset = 0.0f;
                                this.effectOffsetReverse = 0;
                            }
                            frameCanvas.drawBitmap(next, this.effectOffsetReverse, 0.0f, null);
                            Paint paint1 = new Paint();

                            effectOffset -= 5f;
                            effectOffsetReverse += 5f;
                            frameCanvas.drawBitmap(masked, 0.0f, 0.0f, paint1);
                            if (isCurrentTheme()) {
                                if (application.applyFilter) {
                                    FilterRenderer filter = new FilterRenderer(this);
                                    filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                    filter.setImage(frameBitmap);
                                    frameBitmap = filter.getFilteredBitmap();
                                }
                                File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream fos = new FileOutputStream(file);
                                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }
                                boolean editorPickedIndex = false;
                                while (application.isEditModeEnable) {
                                    if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                        lastIndex = MyApplication.firstChangedIndex;
                                        editorPickedIndex = true;
                                    }
                                    if (MyApplication.pending) {
                                        stopped = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (editorPickedIndex) {
                                    ArrayList<String> previousPaths = new ArrayList<>();
                                    previousPaths.addAll(MyApplication.cachedPaths);
                                    MyApplication.cachedPaths.clear();
                                    int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                    for (int k2 = 0; k2 < keepCount; k2++) {
                                        MyApplication.cachedPaths.add(previousPaths.get(k2));
                                    }
                                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                                }
                                if (!isCurrentTheme() || MyApplication.pending) {
                                    break;
                                }
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                                if (frame == TransitionFactory.frameCount - 1.0f) {
                                    for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (this.effectStep == 3) {
                        // Step 3 again: along y from 110 toward 0.
                        for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                            Bitmap masked = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(masked);
                            canvas.drawBitmap(current, 0.0f, 0.0f, null);
                            canvas.drawBitmap(currentTransition.getMask(MyApplication.thumbHeight, MyApplication.thumbWidth, frame), 0.0f, 0.0f, maskPaint);
                            Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Canvas frameCanvas = new Canvas(frameBitmap);
                            if (frame >= 21) {
                                this.effectOffset = 0.0f;
                                this.effectOffsetReverse = 0;
                            }
                            frameCanvas.drawBitmap(next, 0.0f, this.effectOffset, null);
                            Paint paint1 = new Paint();

                            effectOffset -= 5f;
                            effectOffsetReverse += 5f;

                            frameCanvas.drawBitmap(masked, 0.0f, 0.0f, paint1);
                            if (isCurrentTheme()) {
                                if (application.applyFilter) {
                                    FilterRenderer filter = new FilterRenderer(this);
                                    filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                    filter.setImage(frameBitmap);
                                    frameBitmap = filter.getFilteredBitmap();
                                }
                                File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream fos = new FileOutputStream(file);
                                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }
                                boolean editorPickedIndex = false;
                                while (application.isEditModeEnable) {
                                    if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                        lastIndex = MyApplication.firstChangedIndex;
                                        editorPickedIndex = true;
                                    }
                                    if (MyApplication.pending) {
                                        stopped = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (editorPickedIndex) {
                                    ArrayList<String> previousPaths = new ArrayList<>();
                                    previousPaths.addAll(MyApplication.cachedPaths);
                                    MyApplication.cachedPaths.clear();
                                    int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                    for (int k2 = 0; k2 < keepCount; k2++) {
                                        MyApplication.cachedPaths.add(previousPaths.get(k2));
                                    }
                                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                                }
                                if (!isCurrentTheme() || MyApplication.pending) {
                                    break;
                                }
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                                if (frame == TransitionFactory.frameCount - 1.0f) {
                                    for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    } else if (this.effectStep == 4) {
                        // Step 4 again: along y from -110 toward 0.
                        for (int frame = 0; frame < TransitionFactory.frameCount && isCurrentTheme() && !MyApplication.pending; frame++) {
                            Bitmap masked = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            Canvas canvas = new Canvas(masked);
                            canvas.drawBitmap(current, 0.0f, 0.0f, null);
                            canvas.drawBitmap(currentTransition.getMask(MyApplication.thumbHeight, MyApplication.thumbWidth, frame), 0.0f, 0.0f, maskPaint);
                            Bitmap frameBitmap = Bitmap.createBitmap(MyApplication.thumbHeight, MyApplication.thumbWidth, Bitmap.Config.ARGB_8888);
                            Canvas frameCanvas = new Canvas(frameBitmap);
                            if (frame >= 21) {
                                effectOffset = 0.0f;
                                effectOffsetReverse = 0.0f;
                            }
                            frameCanvas.drawBitmap(next, 0.0f, effectOffsetReverse, null);
                            Paint paint1 = new Paint();

                            effectOffset -= 5f;
                            effectOffsetReverse += 5f;
                            frameCanvas.drawBitmap(masked, 0.0f, 0.0f, paint1);
                            if (isCurrentTheme()) {
                                if (application.applyFilter) {
                                    FilterRenderer filter = new FilterRenderer(this);
                                    filter.setFilter(FilterFactory.createFilter(this, AnimationActivity1.imageFilter));
                                    filter.setImage(frameBitmap);
                                    frameBitmap = filter.getFilteredBitmap();
                                }
                                File file = new File(frameDir, String.format("img%02d.jpg", new Object[]{Integer.valueOf(frame)}));
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileOutputStream fos = new FileOutputStream(file);
                                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }
                                boolean editorPickedIndex = false;
                                while (application.isEditModeEnable) {
                                    if (MyApplication.firstChangedIndex != Integer.MAX_VALUE) {
                                        lastIndex = MyApplication.firstChangedIndex;
                                        editorPickedIndex = true;
                                    }
                                    if (MyApplication.pending) {
                                        stopped = true;
                                        stopSelf();
                                        return;
                                    }
                                }
                                if (editorPickedIndex) {
                                    ArrayList<String> previousPaths = new ArrayList<>();
                                    previousPaths.addAll(MyApplication.cachedPaths);
                                    MyApplication.cachedPaths.clear();
                                    int keepCount = Math.min(previousPaths.size(), Math.max(0, lastIndex - lastIndex) * 30);
                                    for (int k2 = 0; k2 < keepCount; k2++) {
                                        MyApplication.cachedPaths.add(previousPaths.get(k2));
                                    }
                                    MyApplication.firstChangedIndex = Integer.MAX_VALUE;
                                }
                                if (!isCurrentTheme() || MyApplication.pending) {
                                    break;
                                }
                                MyApplication.cachedPaths.add(file.getAbsolutePath());
                                if (frame == TransitionFactory.frameCount - 1.0f) {
                                    for (int k3 = 0; k3 < 8 && isCurrentTheme() && !MyApplication.pending; k3++) {
                                        MyApplication.cachedPaths.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                    // Back to 0 after step 4, so the next masked pair in either loop uses step 1.
                    if (this.effectStep >= 4) {
                        this.effectStep = 0;
                    }
                }
                // Example of a backward jump: if the editor sets firstChangedIndex to 0 while pair
                // 3 is rendering, lastIndex becomes 0, so the next pass starts at pair 1 and
                // decodes its left image afresh; pair 0 itself is not redrawn.
                boolean resumesInOrder = lastIndex == i;
                i = lastIndex + 1;
                previous = resumesInOrder ? next : null;
            }
        }
        // Runs only when the loop ends normally or breaks on a theme or pending check. The early
        // returns from the editor wait skip it. Glide clears its caches on the main thread only.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Glide.get(ImageCreatorService.this).clearMemory();
            }
        });
        // Set whether the loop finished every pair or broke on a theme change or the pending flag.
        stopped = true;
        // Stopping with this intent's start id ends the service only when no other intent is
        // waiting in the queue.
        stopSelf(this.currentStartId);
        isCurrentTheme();
    }

    /**
     * Reads the saved theme from the application on every call and compares it with the intent's
     * theme using equals, so the match is exact and case-sensitive; a null saved theme simply
     * counts as a mismatch.
     */
    private boolean isCurrentTheme() {
        return this.themeName.equals(this.application.getSavedTheme(this));
    }

    /**
     * Binding is not supported: returning null means clients can only start the service with an
     * intent, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
