/*
 * Lets the user pick one audio file from the device's media store and hands it to the rest of the
 * app. onCreate sets up the screen, a banner ad and the image loader, then starts LoadAudioTask.
 * That task queries every external audio row off the main thread, fills audioList and, back on the
 * main thread, gives the list and the loader to an AudioAdapter. onAudioSelected reads the chosen
 * entry by list position and stores its title and path in MyApplication's static fields. It then
 * builds an AudioSource with the file's measured duration, saves it as the app's current audio and
 * closes with RESULT_OK.
 */
package com.dorlavia.moviemaker.videoeditor.phototovideo.service;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.AdBannerLoader;
import unnamed.AudioAdapter;
import unnamed.AudioItem;
import unnamed.AudioSource;

public class SelectAudio extends AppCompatActivity {

    ListView listView;
    /**
     * Configured once in initImageLoader before the loading task starts, and the same instance is
     * handed to the adapter.
     */
    ImageLoader imageLoader;
    private LinearLayout backButton;
    /**
     * Filled only by LoadAudioTask in query order, newest first, and indexed by list position in
     * onAudioSelected.
     */
    ArrayList<AudioItem> audioList;
    private MyApplication app;

    // si selects SI units (base 1000) instead of binary units (base 1024)
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Values under one unit print as whole bytes, so 999 with si gives "999 B"; this also
        // keeps log at 1 or more for the charAt below.
        if (bytes < ((long) unit)) {
            return bytes + " B";
        }
        // The whole-number power of the base that fits into bytes. 1500 in base 1000 gives 1, and
        // 1500000 gives 2.
        int log = (int) (Math.log((double) bytes) / Math.log((double) unit));
        // The letter at log - 1 picks the prefix, and binary units add "i": 2048 without si gives
        // log 1 and "Ki", and 2048 / 1024 = 2.0, so the result is "2.0 KiB".
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(log - 1) + (si ? "" : "i");
        // One decimal place, so 1500 with si gives 1500 / 1000 = 1.5 and "1.5 kB"; String.format
        // uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", Double.valueOf(((double) bytes) / Math.pow((double) unit, (double) log)), prefix);
    }

    /**
     * No result is set on this route, so a caller waiting on this activity receives
     * RESULT_CANCELED when the user backs out.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_selectaudio);

        AdBannerLoader.loadBannerAd(this, (FrameLayout) findViewById(R.id.adMobView));

        // The list has to exist before the task starts, since doInBackground appends to it.
        audioList = new ArrayList<AudioItem>();
        app = MyApplication.getInstance();
        // Runs before the task, so the loader is initialized by the time the adapter receives it.
        initImageLoader();


        listView = (ListView) findViewById(R.id.listview);
        backButton = (LinearLayout) findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loading is asynchronous, and the list view gets its adapter only in onPostExecute, so it
        // shows nothing until then.
        new LoadAudioTask().execute();
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory()
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                      .displayer(new RoundedBitmapDisplayer(400))
                        .build())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * position indexes audioList, so it must lie within the list built by LoadAudioTask.
     */
    public void onAudioSelected(int position) {

        Log.e("", "File name :" + audioList.get(position).getTitle());
        Log.e("", "File path :" + audioList.get(position).getPath());
        // Any exception in this block is caught below and ignored, which leaves the activity open
        // with no result set.
        try {

            // These static fields are written before the duration is read, so they keep the new
            // title and path even if a later step throws.
            MyApplication.count = 1;
            MyApplication.projectName = audioList.get(position).getTitle();
            MyApplication.projectPath = audioList.get(position).getPath();

            AudioSource audioSource = new AudioSource();
            audioSource.path = audioList.get(position).getPath();
            audioSource.name = audioList.get(position).getTitle();
            Uri audioUri = Uri.parse(audioList.get(position).getPath());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(getApplicationContext(), audioUri);
                // The duration metadata is a string of milliseconds; if it is missing, parseInt
                // throws and control goes to the catch.
                audioSource.duration = Integer
                        .parseInt(retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                // Released in finally so the retriever's native resources are freed whether or not
                // reading succeeds.
                retriever.release();
            }
            app.setCurrentAudio(audioSource);
            // RESULT_OK carries no Intent, so the choice travels only through setCurrentAudio and
            // the static fields.
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread, so the dialog and list view are touched only there.
     */
    class LoadAudioTask extends AsyncTask<Void, Void, Boolean> {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SelectAudio.this);
            progressDialog.setMessage("Loading Audio...");
            // Not cancellable, so the dialog stays up until onAudioLoaded dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String folderName = getResources().getString(R.string.folder_name);
            // With a null selection every audio row is returned, newest first by date added.
            cursor = managedQuery(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Audio.Media.ALBUM,MediaStore.Audio.Media.ALBUM_ID},
                    null,
                    null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            // moveToFirst is false on an empty result, so the list stays empty and the adapter
            // gets no rows.
            if (cursor.moveToFirst()) {
                do {

                    Uri audioUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MyApplication.readId(cursor));

                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // Whole minutes, then the leftover seconds: 125000 ms gives 2 minutes and 125
                    // - 120 = 5 seconds, so "02:05".
                    String durationText = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                            TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                    // Size is later formatted in SI units, so 3500000 bytes becomes "3.5 MB".
                    int sizeBytes = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    Log.e("", "name "+title);
                    Log.e("", "vid duration"+durationText);
                    Log.e("", "vid size"+formatFileSize((long)sizeBytes, true));

                    Long albumid=cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    Log.e("", "===album id"+albumid);
                    // Rows are appended in query order, so list position 0 is the newest file.
                    audioList.add(new AudioItem(title, path, durationText, formatFileSize((long) sizeBytes, true), 0, false,albumid));

                } while (cursor.moveToNext());
            }

            // Always true, and onAudioLoaded does not use the value.
            return true;
        }

        protected void onAudioLoaded(Boolean result) {
            // Dismisses the dialog only if it is still showing, then attaches the adapter, which
            // is when the list first gets its rows.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            listView.setAdapter(new AudioAdapter(SelectAudio.this, audioList, imageLoader));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onAudioLoaded(result);
        }
    }

}
