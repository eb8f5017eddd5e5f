/*
 * Holds the process-wide state of the app: a single Application object reachable through
 * getInstance, and a set of static fields that any class can read or write directly. At startup it
 * loads the device's photo library from MediaStore, grouped by bucket id, and builds fixed lists
 * of drawable ids that callers fetch through getters. The selection list and each item's
 * selectionCount are kept in step by addSelectedItem and removeSelectedItem. The theme key is kept
 * in SharedPreferences, and static helpers snapshot a View to a Bitmap, crop transparent borders
 * and test for a running service. onCreate must run before getInstance returns non-null, and
 * images must be loaded before bucket lookups.
 */
package com.dorlavia.moviemaker.videoeditor.phototovideo.model;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.moviemaker.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.EditState;
import unnamed.AppCallback;
import unnamed.ImageItem;
import unnamed.AudioSource;
import unnamed.StartupChecker;
import unnamed.DurationItem;
import unnamed.ThemeType;
import unnamed.het;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before the
     * platform creates this Application.
     */
    private static MyApplication instance;
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the rest of startup so that anything reached from initStartup or
        // loadCoupleIds can already call getInstance.
        instance = this;
        het.b(this)
                .a(false)
                .a(het.m.Notification)
                .b(true)
                .c(true)
                .a();
        // Loads gallery images only when permission is not needed, then builds the effect list
        // either way.
        initStartup();

        // After this call getCoupleIds no longer returns null.
        loadCoupleIds();

    }

    /**
     * Replaces the list instead of emptying it, so code still holding the old list keeps its
     * contents; reloadImages uses clear() instead, which empties the shared list in place.
     */
    public void clearCachedPaths() {
        cachedPaths = new ArrayList<>();
    }


    /**
     * Renders the view into a new ARGB_8888 bitmap of its own size, which is also kept in
     * snapshotBitmap and replaced on the next call. A view not yet measured gets measured and laid
     * out at the origin first. Otherwise its current width, height and bounds are reused.
     */
    public static Bitmap captureView(View view) {
        if (view.getMeasuredHeight() <= 0) {
            // UNSPECIFIED lets the view take whatever size its content wants, since no parent has
            // given it a size yet.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The measured size must be non-zero, because Bitmap.createBitmap throws
            // IllegalArgumentException for a zero width or height.
            snapshotBitmap = Bitmap.createBitmap( view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            snapshotCanvas = new Canvas(snapshotBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(snapshotCanvas);
            return snapshotBitmap;
        }
        snapshotBitmap = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        snapshotCanvas = new Canvas(snapshotBitmap);
        // Re-applies the view's existing bounds, so the snapshot has the same size and position
        // the view has on screen.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(snapshotCanvas);
        return snapshotBitmap;
    }

    /**
     * Crops the image to the smallest rectangle holding every pixel whose alpha is above zero,
     * found by reading each pixel once. Example: a 4x3 image whose only visible pixels are (1,0)
     * and (2,2) gives x 1..2 and y 0..2, a 2x3 crop starting at (1,0). A fully transparent image
     * returns null.
     */
    public static Bitmap trimTransparent(Bitmap image) {
        int imgHeight = image.getHeight();
        int imgWidth  = image.getWidth();

        //These 4 variables will represent our minimum and maximum
        //x and y values
        int smallX_final = imgWidth;
        int smallY_final = imgHeight;
        int largeX_final = -1;
        int largeY_final = -1;
        //From the top to the bottom, find the x and y values
        //that are the farthest to the left and right having
        //non-zero opacity. We use non-zero becasue when the final
        //image is downscaled, that color is blended with the
        //color that displays in the ImageView


        for(int y = 0; y < imgHeight; y++)
        {
            for(int x = 0; x < image.getWidth(); x++)
            {
                int pixel = image.getPixel(x, y);
                // The shift is applied before the mask, so this is (pixel >> 24) & 0xff, the alpha
                // byte from 0 to 255, even though >> copies the sign bit.
                if((pixel>>24 & 0xff) > 0)
                {
                    if(x < smallX_final)
                    {
                        smallX_final = x;
                    }
                    if(x > largeX_final)
                    {
                        largeX_final = x;
                    }
                    if(y < smallY_final)
                    {
                        smallY_final = y;
                    }
                    if(y > largeY_final)
                    {
                        largeY_final = y;
                    }
                }
            }
        }

		/*
		 *We need to exit the method if our image does not have any
		 *pixels with opacity
		 */
        if(largeX_final < smallX_final || largeY_final < smallY_final)
        {
            return null;
        }
        // Bounds are inclusive, so one is added: x from 1 to 2 gives a width of 2.
        int rwidth  = largeX_final-smallX_final+1;
        int rheight = largeY_final-smallY_final+1;
        return Bitmap.createBitmap(image, smallX_final, smallY_final, rwidth, rheight);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Compares the fully qualified class name with each running service's component class;
     * Integer.MAX_VALUE asks for the whole list. On recent Android versions this list only covers
     * the caller's own services.
     */
    public static boolean isServiceRunning(Context context,Class<?> serviceClass){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // build in Android media store utils
    public static String readId(Cursor cursor) {
        // Returns the row's _ID as a decimal string; getColumnIndexOrThrow throws
        // IllegalArgumentException if the cursor has no _ID column.
        return String.valueOf(cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
    }
    public static int thumbWidth = 500;
    public static int thumbHeight = 500;
    /**
     * Built once when the class loads; creating these File objects does not create the
     * directories. The leading dot makes the cache folder hidden by Unix naming convention.
     */
    public static File appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"VideoEditor");
    public static File imageCacheDir =  new File(appFolder,".eximage");

    /**
     * Shared by every captureView call, so each call overwrites the previous bitmap and canvas.
     */
    private static Canvas snapshotCanvas;
    private static Bitmap snapshotBitmap;

    public static boolean pending;

    public static HashMap<String,ArrayList<ImageItem>> imagesByBucket;
    public static int selectedIndex = -1;
    public static boolean hasSelection;
    public static int firstChangedIndex = Integer.MAX_VALUE;
    public static AudioSource currentAudio;
    public static String projectName;
    public static String projectPath;
    public static Bitmap previewBitmap;
    public static Bitmap textBitmap;
    public static ThemeType transitionMode = ThemeType.Shuffle;
    public static float secondsPerPhoto = 2.0f;

    public static String bucketId = "";

    /**
     * Static and shared across the process; addSelectedItem and removeSelectedItem also adjust
     * each item's selectionCount.
     */
    public static ArrayList<ImageItem> selectedItems = new ArrayList<>();
    public static ArrayList<String> cachedPaths = new ArrayList<>();
    public static int selectedFrameResId = -1;
    public static int lastPosition = -1;
    private static AppCallback callback;


    /**
     * Unlike the static fields above, these belong to the single Application instance, which
     * callers reach through getInstance.
     */
    public boolean busy = false;
    public EditState.Mode mode = EditState.Mode.NONE;
    public boolean edited = false;
    public int editCount = 0;
    public int offset = 0;
    public boolean paused = false;
    public boolean cancelled = false;
    public boolean finished = false;
    public boolean modified = false;
    public ArrayList<ImageItem> itemList = new ArrayList<>();
    public boolean hasStickers = false;
    // When set, ImageCreatorService puts every frame through FilterRenderer.
    public boolean applyFilter = false;
    public boolean stickersCaptured = false;
    public boolean flagW = false;
    public int counterZ = 0;
    // Degrees ImageCreatorService turns every photo by before it becomes a frame.
    public int rotation = 0;
    // While set, ImageCreatorService waits after each frame it writes.
    public boolean isEditModeEnable = false;
    /**
     * Bucket ids in the order loadImages first meets them, without duplicates.
     */
    private ArrayList<String> bucketIds;
    private String stickerOverlayPath;
    public static boolean ready = false;

    public static int count = 0;
    public ArrayList<Integer> coupleIds;
    private ArrayList<DurationItem> durations = new ArrayList<>();

    private ArrayList<Integer> effectIds = new ArrayList<>();

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void initStartup() {
        Log.e("init","call");
        StartupChecker manager = new StartupChecker(this);
        // Images are loaded at startup only when needsPermission() returns false. Otherwise
        // imagesByBucket stays null until loadImages or reloadImages runs.
        if(!manager.needsPermission())
            loadImages(this);
        // Runs whether or not images were loaded, so getEffectIds is filled after startup.
        loadEffectIds();
    }

    /**
     * Writes "current_theme" to the private "theme" preferences file. commit() writes
     * synchronously, and its boolean result is ignored.
     */
    public void saveTheme(Context context,String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("current_theme",key);
        editor.commit();
    }

    /**
     * Returns the live list, so a caller that edits it changes it for every other caller.
     */
    public ArrayList<Integer> getCoupleIds() {
        return this.coupleIds;
    }
    /**
     * Builds a new list each call, so calling again never adds duplicates: 15 couple drawables
     * followed by 20 emoji drawables, 35 ids in all.
     */
    public void loadCoupleIds() {
        this.coupleIds = new ArrayList();

        this.coupleIds.add(Integer.valueOf(R.drawable.couple_10));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_11));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_12));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_13));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_14));

        this.coupleIds.add(Integer.valueOf(R.drawable.couple_15));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_16));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_17));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_18));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_19));

        this.coupleIds.add(Integer.valueOf(R.drawable.couple_20));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_21));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_22));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_23));
        this.coupleIds.add(Integer.valueOf(R.drawable.couple_24));

        this.coupleIds.add(Integer.valueOf(R.drawable.emoji1));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji2));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji3));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji5));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji6));

        this.coupleIds.add(Integer.valueOf(R.drawable.emoji7));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji8));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji9));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji10));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji11));

        this.coupleIds.add(Integer.valueOf(R.drawable.emoji12));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji13));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji14));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji15));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji16));

        this.coupleIds.add(Integer.valueOf(R.drawable.emoji17));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji18));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji19));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji20));
        this.coupleIds.add(Integer.valueOf(R.drawable.emoji21));
    }

    /**
     * Rebuilds the list with effect_thumb first, then effect1 to effect29, 30 ids in all. The
     * returned list is the same one getEffectIds gives afterwards.
     */
    public ArrayList<Integer> loadEffectIds() {
        effectIds = new ArrayList<>();
        effectIds.add(R.drawable.effect_thumb);
        effectIds.add(R.drawable.effect1);
        effectIds.add(R.drawable.effect2);
        effectIds.add(R.drawable.effect3);
        effectIds.add(R.drawable.effect4);

        effectIds.add(R.drawable.effect5);
        effectIds.add(R.drawable.effect6);
        effectIds.add(R.drawable.effect7);
        effectIds.add(R.drawable.effect8);
        effectIds.add(R.drawable.effect9);

        effectIds.add(R.drawable.effect10);
        effectIds.add(R.drawable.effect11);
        effectIds.add(R.drawable.effect12);
        effectIds.add(R.drawable.effect13);
        effectIds.add(R.drawable.effect14);

        effectIds.add(R.drawable.effect15);
        effectIds.add(R.drawable.effect16);
        effectIds.add(R.drawable.effect17);
        effectIds.add(R.drawable.effect18);
        effectIds.add(R.drawable.effect19);

        effectIds.add(R.drawable.effect20);
        effectIds.add(R.drawable.effect21);
        effectIds.add(R.drawable.effect22);
        effectIds.add(R.drawable.effect23);
        effectIds.add(R.drawable.effect24);

        effectIds.add(R.drawable.effect25);
        effectIds.add(R.drawable.effect26);
        effectIds.add(R.drawable.effect27);
        effectIds.add(R.drawable.effect28);
        effectIds.add(R.drawable.effect29);
        return effectIds;
    }

    public float getSecondsPerPhoto() {
        return secondsPerPhoto;
    }

    /**
     * Writes the static field, so the value is shared by every caller and not tied to this
     * instance.
     */
    public void setSecondsPerPhoto(float seconds) {
        secondsPerPhoto = seconds;
    }

    /**
     * Nine entries in which index i is labelled i+1 seconds, e.g. index 2 is "3 Sec". The list is
     * rebuilt on each call and does not change secondsPerPhoto.
     */
    public ArrayList<DurationItem> loadDurations () {
        durations = new ArrayList<>();
        durations.add(new DurationItem(R.drawable.t_one_selected,"1 Sec"));
        durations.add(new DurationItem(R.drawable.t_two_selected,"2 Sec"));
        durations.add(new DurationItem(R.drawable.t_three_selected,"3 Sec"));
        durations.add(new DurationItem(R.drawable.t_four_selected,"4 Sec"));
        durations.add(new DurationItem(R.drawable.t_five_selected,"5 Sec"));
        durations.add(new DurationItem(R.drawable.t_six_selected,"6 Sec"));
        durations.add(new DurationItem(R.drawable.t_seven_selected,"7 Sec"));
        durations.add(new DurationItem(R.drawable.t_eight_selected,"8 Sec"));
        durations.add(new DurationItem(R.drawable.t_nine_selected,"9 Sec"));
        return durations;
    }

    public String getSavedTheme(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
        // Until saveTheme has run, the fallback follows the current transitionMode, so it changes
        // whenever that static field changes.
        return sharedPreferences.getString("current_theme",transitionMode.toString());
    }

    public int getSelectedFrameResId() {
        return selectedFrameResId;
    }

    public void setSelectedFrameResId(int frameResId) {
        selectedFrameResId = frameResId;
    }

    public AudioSource getCurrentAudio() {
        return currentAudio;
    }

    public void setCurrentAudio(AudioSource audio) {
        // Setting the audio also clears hasSelection.
        hasSelection = false;
        currentAudio = audio;
    }

    public ArrayList<Integer> getEffectIds() {
        return this.effectIds;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String str) {
        bucketId = str;
    }

    public HashMap<String, ArrayList<ImageItem>> getImagesByBucket() {
        return imagesByBucket;
    }

    public ArrayList<ImageItem> getImagesForBucket(String bucketId) {
        // Requires loadImages to have run, because getImagesByBucket returns null until then.
        ArrayList<ImageItem> imageItems = getImagesByBucket().get(bucketId);
        if ( imageItems == null) {
            // An unknown bucket gives a fresh empty list each time, so adding to that list stores
            // nothing in the map.
            return new ArrayList<>();
        }

        return imageItems;
    }

    public ArrayList<ImageItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The same item may be added more than once; its selectionCount then counts how many times it
     * appears in selectedItems.
     */
    public void addSelectedItem(ImageItem imageItem) {
        selectedItems.add(imageItem);
        imageItem.selectionCount++;
    }

    /**
     * An index at or past the end is ignored, while a negative index makes ArrayList.remove throw.
     * Removing decrements the count raised by addSelectedItem.
     */
    public void removeSelectedItem(int index) {
        if ( index<selectedItems.size()) {
            ImageItem item = selectedItems.remove(index);
            item.selectionCount--;
        }
    }

    /**
     * Queries every external image and groups non-GIF rows by bucket id into fresh bucketIds and
     * imagesByBucket. Example: rows A in bucket 7, B in bucket 3 and C in bucket 7 give bucketIds
     * [7, 3] and a map of 7 to [A, C] and 3 to [B]. With no rows, both stay empty and bucketId
     * keeps its old value.
     */
    public void loadImages(Context context) {
        bucketIds = new ArrayList<>();
        imagesByBucket = new HashMap<>();
        Uri libraryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};
        // Rows come sorted by bucket display name, descending.
        Cursor cursor = context.getContentResolver().query(libraryUri, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC");
        if(cursor.moveToFirst()) {
            final int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            final int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            final int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            // This local variable hides the static bucketId. The first row's bucket becomes the
            // selected bucket even if that row is later skipped as a GIF.
            String bucketId = cursor.getString(bucketIdColumn);
            setBucketId(bucketId);
            do {
                ImageItem imageItem = new ImageItem();
                int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                imageItem.imagePath = url;
                // GIF rows are dropped before they reach any bucket, so a bucket holding only GIFs
                // never appears in the map.
                if(!imageItem.imagePath.endsWith(".gif")) {
                    String dateTaken = cursor.getString(dateColumn);
                    String bName = cursor.getString(bucketNameColumn);
                    bucketId = cursor.getString(bucketIdColumn);

                    if(! this.bucketIds.contains(bucketId)) {
                        bucketIds.add(bucketId);
                    }

                    // The first image of a bucket creates its list. The put that follows stores a
                    // new list, and for an existing list it stores the same reference again.
                    ArrayList<ImageItem> bucketList = imagesByBucket.get(bucketId);
                    if (bucketList == null) {
                        bucketList = new ArrayList<>();
                    }

                    imageItem.folderName = bName;
                    bucketList.add(imageItem);
                    imagesByBucket.put(bucketId,bucketList);
                }

            } while(cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Empties the shared path list in place, drops the map, empties the selection and then
     * rebuilds from MediaStore. If loadImages throws, imagesByBucket is left null.
     */
    public void reloadImages(Context context) {
        cachedPaths.clear();
        imagesByBucket = null;
        getSelectedItems().clear();
        // System.gc() is only a request; the VM may ignore it.
        System.gc();
        loadImages(context);
    }

    public void setCallback(AppCallback callback) {
        // The field is static, so each call replaces the callback for the whole process.
        this.callback = callback;
    }

    public void setStickerOverlayPath(String path) {
        this.stickerOverlayPath = path;
    }


    public String getStickerOverlayPath() {
        return stickerOverlayPath;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int i) {
        this.offset = i;
    }

}
