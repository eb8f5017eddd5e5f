/*
 * Lists the device's audio files from MediaStore and lets the user pick one. onCreate loads a
 * banner ad, configures the shared image loader, and starts LoadAudioTask, which queries external
 * audio newest first on a background thread. The task builds one AudioItem per row, with an mm:ss
 * duration and a decimal file size, and then sets an AudioListAdapter on the list. selectAudioAt
 * stores the chosen title and path in static AudioSelection fields and finishes with RESULT_OK.
 * The done button also finishes with RESULT_OK without touching those fields, and the back button
 * finishes without setting a result.
 */
package com.dorlavia.moviemaker.videoeditor.audiofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.AdBannerLoader;
import unnamed.AudioItem;
import unnamed.AudioListAdapter;
import unnamed.AudioSelection;
import unnamed.CursorUtils;

public class SelectAudio extends Activity {

    ImageLoader imageLoader;
    LinearLayout backButton;
    ListView listView;
    ArrayList<AudioItem> audioItems;
    LinearLayout confirmButton;

    /**
     * With si true, uses powers of 1000 and prefixes k..E; otherwise uses powers of 1024 with
     * Ki..Ei. Values below the base, including 0 and negatives, print as bytes. Examples: (1536,
     * false) gives "1.5 KiB", and (1500000, true) gives exp 2 and "1.5 MB". The decimal separator
     * follows the default locale.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < ((long) unit)) {
            return bytes + " B";
        }
        double d = (double) unit;
        double d2 = (double) bytes;
        // exp is the whole number of times the unit fits as a power, the logarithm rounded down,
        // so exp 1 picks the first prefix letter, hence charAt(exp - 1).
        int exp = (int) (Math.log(d2) / Math.log(d));
        return String.format("%.1f %sB", new Object[]{Double.valueOf(d2 / Math.pow(d, (double) exp)), ((si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i"))});
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_selectaudio);

        FrameLayout adAtBottom = (FrameLayout) findViewById(R.id.adMobView);
        AdBannerLoader.loadBannerAd(this,adAtBottom);

        audioItems = new ArrayList();
        confirmButton = (LinearLayout) findViewById(R.id.btnDone);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        // Replaces the VM policy with one built without any detect options, so no VM policy
        // violations are detected from here on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        initImageLoader();
        listView = (ListView) findViewById(R.id.listview);
        new LoadAudioTask().execute(new Void[0]);

        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initImageLoader() {
        // Bitmaps are cached weakly in memory and also on disk, decoded as RGB_565 at 2 bytes per
        // pixel, and drawn with rounded corners of radius 400.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisk(true).bitmapConfig(Config.RGB_565).displayer(new RoundedBitmapDisplayer(400)).build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public void selectAudioAt(int position) {
        try {
            // The choice is handed back through the static AudioSelection fields. selectionState is
            // set before the list lookups, so an out-of-range index leaves it set, keeps the old
            // title and path, and leaves the activity open.
            AudioSelection.selectionState = 1;
            AudioSelection.audioName = audioItems.get(position).getTitle();
            AudioSelection.audioPath = audioItems.get(position).getPath();
            setResult(RESULT_OK);
            finish();
        } catch (Exception ignored) {
        }
    }

    class LoadAudioTask extends AsyncTask<Void, Void, Boolean> {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        LoadAudioTask() {
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SelectAudio.this);
            progressDialog.setMessage("Loading Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Boolean doInBackground(Void... voidArr) {
            // There is no selection, so every external audio row is returned, ordered by
            // date_added newest first; managedQuery ties the cursor to the activity.
            cursor = managedQuery(Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added", "album", "album_id"}, null, null, "date_added DESC");
            // An empty result skips the loop, leaving the list empty, but the adapter is still
            // set.
            if (cursor.moveToFirst()) {
                do {
                    Uri audioUri = Uri.withAppendedPath(Audio.Media.EXTERNAL_CONTENT_URI, CursorUtils.getIdString(cursor));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    long durationMs = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                    // For 185000 ms: 3 minutes, and 185 - 180 = 5 seconds, giving "03:05"; hours
                    // are not split out, so 100 minutes prints as "100:00".
                    String durationText = String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(durationMs)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(durationMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMs)))});
                    // The size is widened to long and formatted with decimal units, so 3500000
                    // becomes "3.5 MB".
                    int sizeBytes = cursor.getInt(cursor.getColumnIndexOrThrow("_size"));
                    Long albumId = Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("album_id")));
                    audioItems.add(new AudioItem(displayName, path, durationText, SelectAudio.formatFileSize((long) sizeBytes, true), 0, false, albumId));
                } while (cursor.moveToNext());
            }
            return Boolean.valueOf(true);
        }

        protected void onPostExecute(Boolean bool) {
            // The dialog is dismissed before the adapter is set, and only if it is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            listView.setAdapter(new AudioListAdapter(SelectAudio.this, audioItems, imageLoader));
        }
    }
}
