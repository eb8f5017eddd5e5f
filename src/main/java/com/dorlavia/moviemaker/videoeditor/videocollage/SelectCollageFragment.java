/*
 * Runs a collage wizard. The user picks a frame and then, for each of its cells in turn, a video
 * that CollagecropActivity crops to that cell's ratio. The returned paths collect in cellPaths.
 * After the last cell, an external ffmpeg process scales the cells and stacks them into one MP4,
 * and ShareActivity opens with the result. framePos, cellPos and cellPaths are shared by the two
 * grid listeners and onActivityResult. A frame must be clicked first, because that click sizes
 * cellPaths and resets cellPos.
 */
package com.dorlavia.moviemaker.videoeditor.videocollage;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.activity.ShareActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import unnamed.CollageFrameAdapter;
import unnamed.FrameStyle;
import unnamed.MediaFields;
import unnamed.ProcessUtils;
import unnamed.SessionState;
import unnamed.VideoGridAdapter;

/**
 * Collage picker. The user chooses a frame, then a video for each of its cells in turn; each
 * video goes to CollagecropActivity, which crops it to the cell's aspect ratio.
 */
public class SelectCollageFragment extends AppCompatActivity {
    /**
     * onActivityResult acts only on this code; the 99 used to open the share screen is ignored
     * there.
     */
    private static final int CROP_REQUEST = 101;

    /**
     * The clicked frame position indexes this array, cellRatios and cellLayouts directly, so a new
     * frame needs an entry at the same index in all three. Each frame's cell count is the length
     * of its cellRatios entry and must match the [cN] labels its layout string reads; the third
     * frame, for example, has four cells stacked two by two.
     */
    private final int[] frameResIds = {R.drawable.screens_frame_two_columns, R.drawable.screens_frame_two_rows,
            R.drawable.screens_frame_four, R.drawable.screens_frame_three_columns};
    // Width and height ratio of each cell, per frame, in the order of frameResIds.
    private final int[][][] cellRatios = {
            {{1, 2}, {1, 2}},
            {{2, 1}, {2, 1}},
            {{1, 1}, {1, 1}, {1, 1}, {1, 1}},
            {{1, 3}, {1, 3}, {1, 3}}};
    // How the cells [c0], [c1], ... are stacked into [v], per frame, in the order of frameResIds.
    private final String[] cellLayouts = {
            "[c0][c1]hstack=inputs=2:shortest=1[v]",
            "[c0][c1]vstack=inputs=2:shortest=1[v]",
            "[c0][c1]hstack=shortest=1[r0];[c2][c3]hstack=shortest=1[r1];[r0][r1]vstack=shortest=1[v]",
            "[c0][c1][c2]hstack=inputs=3:shortest=1[v]"};

    private GridView frameGrid;
    private GridView videoGrid;
    private TextView titleText;
    /**
     * Loaded on the first showVideos and reused for every cell and every frame afterwards.
     */
    private ArrayList<MediaFields> videos;
    /**
     * framePos is the chosen frame, cellPos the index of the cell being filled, and cellPaths the
     * cropped outputs by cell index.
     */
    private int framePos;
    private int cellPos;
    private String[] cellPaths;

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
                // A new frame pick restarts at cell 0 with an empty path array, so choices made
                // for an earlier frame are dropped.
                cellPos = 0;
                cellPaths = new String[cellRatios[position].length];
                showVideos();
            }
        });
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectCollageFragment.this, CollagecropActivity.class);
                // The cell's ratio goes along with the video; for example, frame 0 cell 1 sends
                // ratio_x 1 and ratio_y 2.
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
        // The title shows a 1-based cell number and the total, for example 2 of 4 on the second
        // cell of the four-cell frame.
        titleText.setText(getString(R.string.screens_select_cell_video, cellPos + 1, cellRatios[framePos].length));
        frameGrid.setVisibility(View.GONE);
        videoGrid.setVisibility(View.VISIBLE);
    }

    /**
     * The device's videos from the MediaStore; name holds the file path, as VideoGridAdapter loads it.
     */
    private ArrayList<MediaFields> loadVideos() {
        ArrayList<MediaFields> list = new ArrayList<MediaFields>();
        // Only the DATA column is asked for, with no sort order. A null cursor leaves the list
        // empty.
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
     * A cropped cell moves on to the next cell; after the last one the frames show again and the
     * cells are joined into the collage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CROP_REQUEST && resultCode == RESULT_OK) {
            // Uses the returned frmpos, or the current cellPos if it is absent, then stores the
            // path and advances. On the four-cell frame, the return for cell 3 brings cellPos to
            // 4, which ends the loop. A cancelled crop changes nothing, so the same cell is asked
            // for again.
            cellPos = data.getIntExtra("frmpos", cellPos);
            cellPaths[cellPos++] = data.getStringExtra("videopath");
            if (cellPos < cellRatios[framePos].length) {
                showVideos();
            } else {
                showFrames();
                // The frame grid shows again first; makeCollage does its work on a background
                // thread.
                makeCollage();
            }
        }
    }

    /**
     * Scales every cell to the first cell's size and stacks them as the frame lays them out; the
     * collage ends with the shortest cell. Then the share screen opens with it.
     */
    private void makeCollage() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The first cell's width and height become the size every cell is scaled to; 720 and 1440,
        // for example, give "720:1440".
        retriever.setDataSource(cellPaths[0]);
        String size = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + ":"
                + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The output folder is created under external storage if it is absent; the timestamp in
        // the name keeps each collage apart.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                + getString(R.string.folder_name));
        folder.mkdirs();
        final String outputPath = folder.getAbsolutePath() + "/Collage_" + System.currentTimeMillis() + ".mp4";
        final ArrayList<String> command = new ArrayList<String>();
        command.add(ProcessUtils.FFMPEG_PATH);
        command.add("-y");
        String filter = "";
        for (int i = 0; i < cellPaths.length; i++) {
            command.add("-i");
            command.add(cellPaths[i]);
            // With two cells and size 720:1440 this builds
            // "[0:v]scale=720:1440,setsar=1[c0];[1:v]scale=720:1440,setsar=1[c1];", and the layout
            // string then reads [c0] and [c1]. Equal sizes let hstack and vstack accept the
            // inputs, and setsar=1 makes the pixels square.
            filter += "[" + i + ":v]scale=" + size + ",setsar=1[c" + i + "];";
        }
        // Maps the stacked [v] and the first input's audio, if it has any ("?" makes that
        // optional). Audio is copied without re-encoding, video is re-encoded to MPEG-4 at 2500
        // kbit/s, and -shortest ends the output with its shortest stream.
        String[] rest = {"-filter_complex", filter + cellLayouts[framePos], "-map", "[v]", "-map", "0:a?", "-shortest",
                "-vcodec", "mpeg4", "-b:v", "2500k", "-acodec", "copy", outputPath};
        for (String arg : rest) {
            command.add(arg);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                boolean succeeded = false;
                try {
                    // exec receives an argument array with no shell, so a path containing spaces
                    // stays a single argument.
                    process = Runtime.getRuntime().exec(command.toArray(new String[0]));
                    // ffmpeg reports its progress on stderr
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    // Drains stderr until the process closes it; leaving the pipe unread could
                    // block the process once the pipe's buffer fills.
                    while (reader.readLine() != null) {
                    }
                    // Only exit code 0 counts as success; anything else, or an exception, makes
                    // the thread return without opening the share screen.
                    succeeded = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether exec succeeded or threw.
                    ProcessUtils.destroyProcess(process);
                }
                if (!succeeded) {
                    return;
                }
                // The activity is started on the UI thread, since this runnable runs on the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(SelectCollageFragment.this, ShareActivity.class)
                                .setData(Uri.parse(outputPath)), 99);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back from the video grid returns to the frames instead of leaving; framePos, cellPos and
        // cellPaths stay as they are until the next frame click resets them.
        if (videoGrid.getVisibility() == View.VISIBLE) {
            showFrames();
        } else {
            super.onBackPressed();
        }
    }
}
