package com.dorlavia.moviemaker.videoeditor.videocollage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;

import unnamed.CollageFrameAdapter;
import unnamed.FrameStyle;
import unnamed.MediaFields;
import unnamed.SessionState;
import unnamed.VideoGridAdapter;

/**
 * Collage picker. The user chooses a frame, then a video for each of its cells in turn; each
 * video goes to CollagecropActivity, which crops it to the cell's aspect ratio.
 */
public class SelectCollageFragment extends AppCompatActivity {
    private static final int CROP_REQUEST = 101;

    private final int[] frameResIds = {R.drawable.screens_frame_two_columns, R.drawable.screens_frame_two_rows,
            R.drawable.screens_frame_four, R.drawable.screens_frame_three_columns};
    // Width and height ratio of each cell, per frame, in the order of frameResIds.
    private final int[][][] cellRatios = {
            {{1, 2}, {1, 2}},
            {{2, 1}, {2, 1}},
            {{1, 1}, {1, 1}, {1, 1}, {1, 1}},
            {{1, 3}, {1, 3}, {1, 3}}};

    private GridView frameGrid;
    private GridView videoGrid;
    private TextView titleText;
    private ArrayList<MediaFields> videos;
    private int framePos;
    private int cellPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_collage);
        frameGrid = (GridView) findViewById(R.id.grid_collage_frames);
        videoGrid = (GridView) findViewById(R.id.grid_collage_videos);
        titleText = (TextView) findViewById(R.id.txt_collage_title);
        LinearLayout backButton = (LinearLayout) findViewById(R.id.btn_collage_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        frameGrid.setAdapter(new CollageFrameAdapter(this, frameResIds));
        frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One settings entry per cell; CollagecropActivity stores its crop at "frmpos".
                framePos = position;
                SessionState.settingsList.clear();
                for (int i = 0; i < cellRatios[position].length; i++) {
                    SessionState.settingsList.add(new FrameStyle());
                }
                cellPos = 0;
                showVideos();
            }
        });
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectCollageFragment.this, CollagecropActivity.class);
                intent.putExtra("videopath", videos.get(position).name);
                intent.putExtra("frmpos", cellPos);
                intent.putExtra("ratio_x", cellRatios[framePos][cellPos][0]);
                intent.putExtra("ratio_y", cellRatios[framePos][cellPos][1]);
                startActivityForResult(intent, CROP_REQUEST);
            }
        });
        showFrames();
    }

    private void showFrames() {
        titleText.setText(R.string.screens_select_frame);
        videoGrid.setVisibility(View.GONE);
        frameGrid.setVisibility(View.VISIBLE);
    }

    private void showVideos() {
        if (videos == null) {
            videos = loadVideos();
            videoGrid.setAdapter(new VideoGridAdapter(this, videos));
        }
        titleText.setText(getString(R.string.screens_select_cell_video, cellPos + 1, cellRatios[framePos].length));
        frameGrid.setVisibility(View.GONE);
        videoGrid.setVisibility(View.VISIBLE);
    }

    /**
     * The device's videos from the MediaStore; name holds the file path, as VideoGridAdapter loads it.
     */
    private ArrayList<MediaFields> loadVideos() {
        ArrayList<MediaFields> list = new ArrayList<MediaFields>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaFields video = new MediaFields();
                video.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                list.add(video);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * A cropped cell moves on to the next cell; after the last one the frames show again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CROP_REQUEST && resultCode == RESULT_OK) {
            cellPos = data.getIntExtra("frmpos", cellPos) + 1;
            if (cellPos < cellRatios[framePos].length) {
                showVideos();
            } else {
                showFrames();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (videoGrid.getVisibility() == View.VISIBLE) {
            showFrames();
        } else {
            super.onBackPressed();
        }
    }
}
