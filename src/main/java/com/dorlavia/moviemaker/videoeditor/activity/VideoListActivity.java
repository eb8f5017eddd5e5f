/*
 * Shows a grid of the device's videos from the media store and opens the one tapped in an editor
 * screen, chosen by the "position" extra of the launching intent. onCreate finds the views and
 * then either loads the videos at once or asks for storage read permission;
 * onRequestPermissionsResult loads them once that is granted. loadVideos queries the store, keeps
 * the entries whose files pass a size check, binds them to the grid and makes this activity the
 * click listener. onItemClick takes the file path from the tapped adapter item and starts the
 * editor with request code 99. When an editor returns RESULT_OK, this screen passes the same
 * result up and closes. The cursor field is filled by loadVideos and read by onItemClick.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.videowatermark.WatermarkActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.AdBannerLoader;
import unnamed.MediaFields;
import unnamed.VideoGridAdapter;

public class VideoListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Null until loadVideos runs. While a permission request is pending, the grid has no adapter,
     * so onItemClick cannot be reached with a null cursor.
     */
    Cursor cursor;
    GridView gridView;
    private LinearLayout backButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        // This must come before initViews, because initViews attaches a click listener to
        // backButton and would fail on a null field.
        backButton = (LinearLayout) findViewById(R.id.imgBackOther);

        initViews();

        // Below API 23 the permission is granted at install time, so the videos load directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else if
            (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Request code 5 is the value onRequestPermissionsResult checks for.
                requestPermissions(new String[]
                        {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }

        } else {
            loadVideos();
        }

        // The banner loads whatever the permission outcome is, even while the request dialog is
        // still open.
        AdBannerLoader.loadBannerAd(VideoListActivity.this, (FrameLayout) findViewById(R.id.adMobView));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With no extra this returns 0, so onItemClick falls into its first case and opens the
     * trimming screen.
     */
    int getPosition() {
        return getIntent().getIntExtra("position", 0);
    }

    public void initViews() {
        gridView = (GridView) findViewById(R.id.grid_view);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void loadVideos() {
        String[] projection = new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Images.Media.SIZE
        };

        // managedQuery ties the cursor's lifecycle to this activity. A null selection and null
        // sort order return every external video in the provider's default order.
        cursor = this.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, null);
        ArrayList<MediaFields> videoList = new ArrayList<MediaFields>();
        // On an empty result moveToFirst returns false, the list stays empty and the grid shows
        // nothing.
        if (cursor.moveToFirst()) {
            do {
                MediaFields videoContent = new MediaFields();
                int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                // The name field receives the DATA column, which is the file path. Both the size
                // check below and onItemClick read this value.
                videoContent.setName((cursor.getString(cursor.getColumnIndexOrThrow
                        (MediaStore.Video.Media.DATA))));
                videoContent.setPath(cursor.getString(cursor.getColumnIndexOrThrow
                        (MediaStore.Video.Media.TITLE)));
                videoContent.setSize(cursor.getString(cursor.getColumnIndexOrThrow
                        (MediaStore.Video.Media.DURATION)));
                videoContent.setFormat(cursor.getString(cursor.getColumnIndexOrThrow
                        (MediaStore.Video.Media.SIZE)));
                // only keep files larger than 1 KB
                int size = (int) (new File(videoContent.getName()).length() / 1024);
                // The length is divided by 1024 with integer division. A 1536-byte file gives 1
                // and is skipped, while a 2048-byte file gives 2 and is kept. A missing file has
                // length 0 and is also skipped.
                if (size > 1) {
                    videoList.add(videoContent);
                }
            } while (cursor.moveToNext());
        }

        // The adapter holds only the kept entries, so grid index n is videoList item n. That index
        // may point at a different cursor row once any file has been skipped.
        gridView.setAdapter(new VideoGridAdapter(this, videoList));
        // Clicks are handled only after this call, which is why onItemClick can rely on loadVideos
        // having set the cursor.
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The path comes from the adapter's list at the clicked grid index: the cursor also holds
        // the dropped small files.
        if (cursor.moveToPosition(position)) {
            String videoPath = ((MediaFields) parent.getItemAtPosition(position)).getName();
            Intent intent = null;
            Bundle bundle = new Bundle();
            // Every editor receives the chosen path under the "song" key.
            bundle.putString("song", videoPath);
            // the "position" extra selects which editor opens the chosen video
            switch (getPosition()) {
                case 0:
                    intent = new Intent(VideoListActivity.this, TrimmingActivity.class);
                    intent.putExtras(bundle);
                    // Request code 99 is the value onActivityResult checks before closing this
                    // screen.
                    startActivityForResult(intent, 99);
                    break;
                case 1:
                    intent = new Intent(VideoListActivity.this, SlowTrimActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 2:
                    intent = new Intent(VideoListActivity.this, AudioTrimActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 3:
                    intent = new Intent(VideoListActivity.this, ReverseVideoActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 4:
                    intent = new Intent(VideoListActivity.this, VideotoMp3Activity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 6:
                    intent = new Intent(VideoListActivity.this, WatermarkActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 7:
                    intent = new Intent(VideoListActivity.this, CropTrimActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 8:
                    intent = new Intent(VideoListActivity.this, VideoConverteractivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 11:
                    intent = new Intent(VideoListActivity.this, MirrorVideoActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 12:
                    intent = new Intent(VideoListActivity.this, MuteVideoActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 13:
                    intent = new Intent(VideoListActivity.this, GifVideoActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 14:
                    intent = new Intent(VideoListActivity.this, CompressTrimActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 15:
                    intent = new Intent(VideoListActivity.this, VideotoImagesActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 16:
                    intent = new Intent(VideoListActivity.this, VideoOverlayActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
                case 17:
                    intent = new Intent(VideoListActivity.this, VideoSplitterActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 99);
                    break;
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // grantResults can be empty when the permission dialog is dismissed without an answer, so
        // the length check stops the index below from throwing.
        if (requestCode == 5 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else if
            (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // While the permission is still denied, and not for good, this asks again with
                // the same request code.
                requestPermissions(new String[]
                        {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful result from an editor started here closes this list. It also
            // returns RESULT_OK to whatever opened this screen, so success travels back down the
            // chain of screens. A cancelled editor leaves the list open for another pick.
            if (requestCode == 99) {
                setResult(RESULT_OK);
                finish();
            }
        }


    }
}
