/*
 * Shows every video on the device for joining. loadVideos fills the shared static MediaRegistry
 * before the grid adapter is created, so that order matters. Done needs at least two selected
 * paths and then opens VideoJoinerActivity. When the joiner returns OK, this screen finishes with
 * OK too.
 */
package com.dorlavia.moviemaker.videoeditor.videojoiner;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;

import unnamed.MediaFolder;
import unnamed.MediaItem;
import unnamed.MediaRegistry;
import unnamed.PhotoToVideoGridAdapter;

/**
 * Merge picker: a grid of the device's videos. The grid adapter keeps the chosen paths, in the
 * order tapped, in MediaRegistry.selectedPaths, which VideoJoinerActivity joins.
 */
public class SelectVideoFragment extends AppCompatActivity {
    private GridView videoGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        videoGrid = (GridView) findViewById(R.id.grid_select_video);
        LinearLayout backButton = (LinearLayout) findViewById(R.id.btn_select_video_back);
        LinearLayout doneButton = (LinearLayout) findViewById(R.id.btn_select_video_done);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fewer than two paths, a toast is shown and the screen stays open.
                if (MediaRegistry.selectedPaths.size() < 2) {
                    Toast.makeText(SelectVideoFragment.this, R.string.screens_select_two_videos, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Request code 99 is the one onActivityResult checks.
                startActivityForResult(new Intent(SelectVideoFragment.this, VideoJoinerActivity.class), 99);
            }
        });
        loadVideos();
        videoGrid.setAdapter(new PhotoToVideoGridAdapter(this, 0, null));
    }

    /**
     * Puts every video of the MediaStore into one folder at index 0 and starts with no selection.
     */
    private void loadVideos() {
        // The registry is static; clearing it drops selections and folders left over from an
        // earlier visit.
        MediaRegistry.selectedPaths.clear();
        MediaRegistry.folders.clear();
        MediaFolder folder = new MediaFolder();
        folder.name = getString(R.string.screens_all_videos);
        folder.items = new ArrayList<MediaItem>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row's id is appended to the content URI; id 42, for example, yields the
                // video's URI ending in /42.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                folder.items.add(new MediaItem(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), id, -1));
            }
            cursor.close();
        }
        // Set after the loop so it equals the item count, which is 0 when the query returns null.
        folder.count = folder.items.size();
        MediaRegistry.folders.add(folder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 99) {
            // A successful join closes this screen and passes OK to the screen that opened it; any
            // other result leaves it open with its selection.
            setResult(RESULT_OK);
            finish();
        }
    }
}
