/*
 * Plays one audio file named by the "song" intent extra, with a play/pause image, a seek bar,
 * elapsed and total time labels, and a share action through the system chooser. onCreate first
 * asks the media scanner to index the path and looks up the file's MediaStore row. It then builds
 * a MediaPlayer and wires the listeners; if no player can be built, it shows a toast and stops.
 * The playing flag, the handler and progressRunnable are shared by the image click, the completion
 * listener and the seek bar. Starting playback posts the runnable, which updates the bar every 200
 * ms until playback stops. onDestroy cancels pending updates and releases the player.
 */
package com.dorlavia.moviemaker.videoeditor.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.moviemaker.videoeditor.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

@SuppressLint("WrongConstant")
public class AudioDialog extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    public  MediaPlayer player;
      Uri audioUri;
    Bundle extras;
      /**
       * Length of the track in milliseconds, used as the seek bar maximum and the total-time
       * label. It holds 0 until onPrepared assigns it.
       */
      int duration = 0;
    Handler handler = new Handler();
    /**
     * The play/pause state that the image click reads: true while playing. It flips on every click
     * and on completion.
     */
    boolean playing = false;
      String songPath = "";
    ImageView thumbView;
    SeekBar seekBar;
    TextView endTimeText, startTimeText, fileNameText;
    LinearLayout backLayout, shareLayout;
    private String[] projection;

    @SuppressLint({"WrongConstant", "NewApi"})
    public static String formatTime(long millis) {
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)))});
    }

    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_dialog);
        extras = getIntent().getExtras();

        if (extras != null) {
            songPath = extras.getString("song");
        }

        Log.e("print", "onCreate: " + songPath);

        // Sends a scan request for the file so the media store can index it before findAudioUri
        // queries for it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(songPath));
        intent.setData(uri);
        sendBroadcast(intent);


        findAudioUri(getApplicationContext(), songPath);

        thumbView = findViewById(R.id.iv_Thumbaud);
        seekBar = findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(this);
        // create() returns null when the path cannot be opened as media. The early return keeps
        // the listeners below from being attached to a null player.
        player = MediaPlayer.create(this, Uri.parse(songPath));
        if (player == null) {
            Toast.makeText(getApplicationContext(), "Audio Player Not Supproting", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        startTimeText = findViewById(R.id.tvStartVideo);
        endTimeText = findViewById(R.id.tvEndVideo);
        fileNameText = findViewById(R.id.audFilename);
        shareLayout = findViewById(R.id.shareaud);
        fileNameText.setText(new File(songPath).getName());
        backLayout = findViewById(R.id.btnback);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareAudio("audio", new File(songPath).getAbsolutePath());
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Audio Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Sets duration and the seek bar range. progressRunnable compares the current position
        // with this same duration.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                duration = player.getDuration();
                seekBar.setMax(duration);
                startTimeText.setText("00:00");
                endTimeText.setText(formatTime((long) duration));
            }
        });

        // Rewinds to the start, resets the bar and the label, stops polling and flips the flag. A
        // flag that was true therefore sends the next tap on the image down the start branch.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                thumbView.setImageResource(R.drawable.ivplay);
                player.seekTo(0);
                seekBar.setProgress(0);
                startTimeText.setText("00:00");
                handler.removeCallbacks(progressRunnable);
                playing = !playing;
            }
        });
        thumbView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("", "play status " + playing);
                // The flag, not player.isPlaying(), chooses the branch, so it has to stay in step
                // with every pause, start and completion.
                if (playing) {
                    try {
                        player.pause();
                        handler.removeCallbacks(progressRunnable);
                        thumbView.setImageResource(R.drawable.ivplay);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Seeking to the bar position first makes playback resume where the bar
                        // stands, including a position the user dragged to while paused.
                        player.seekTo(seekBar.getProgress());
                        player.start();
                        handler.postDelayed(progressRunnable, 200);
                        thumbView.setImageResource(R.drawable.ivpause);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                playing = !playing;
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * While the player is playing, moves the bar and the elapsed label to the current position and
     * reposts itself every 200 ms. A position equal to duration resets both to zero. Once playback
     * has stopped, it shows the full duration and stops posting.
     */
    Runnable progressRunnable = new Runnable() {
        public void run() {
            if (player.isPlaying()) {
                int currentPos = player.getCurrentPosition();
                seekBar.setProgress(currentPos);
                startTimeText.setText(formatTime((long) currentPos));
                if (currentPos == duration) {
                    seekBar.setProgress(0);
                    startTimeText.setText("00:00");
                    handler.removeCallbacks(progressRunnable);

                } else {
                    handler.postDelayed(progressRunnable, 200);
                }
            } else {
                seekBar.setProgress(duration);
                startTimeText.setText(formatTime((long) duration));
                handler.removeCallbacks(progressRunnable);
            }
        }
    };

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. Progress set in code by progressRunnable or the
        // completion listener arrives with fromUser false, so it never pulls the player back.
        if (fromUser) {
            player.seekTo(progress);
            startTimeText.setText(formatTime((long) progress));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Looks up the MediaStore content URI of the audio file at the given path.
    public void findAudioUri(Context context, String songPath) {
        int count;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] strArr = new String[2];
        this.projection = strArr;
        strArr[0] = "_data";
        this.projection[1] = "_id";
        String where = "_data  like ?";
        // The path is wrapped in % on both sides, so LIKE matches any _data value that contains
        // it, not only an exact match.
        String[] selectionArgs = {"%" + songPath + "%"};
        String order = " _id DESC";
        Cursor cursor = managedQuery(uri, this.projection, where, selectionArgs, order);
        count = cursor.getCount();
        Log.e("", "count" + count);
        if (count > 0) {
            cursor.moveToFirst();
            // Rows arrive with the highest _id first and each one overwrites audioUri, so the
            // field ends on the last row, the lowest _id. For ids 42 and 17 it ends as .../17.
            // With no rows, audioUri keeps its earlier value.
            for (int i = 0; i < count; i++) {
                Uri itemUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getMediaId(cursor));
                Log.e("", "===******* uri ===" + itemUri);
                this.audioUri = itemUri;
                cursor.moveToNext();
            }
        }
    }

    public String getMediaId(Cursor cursor) {
        // Looks up the _id column by name. getColumnIndexOrThrow throws IllegalArgumentException
        // if the cursor lacks that column, and the projection includes it.
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        // Clears the keep-screen-on window flag once the activity is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before release, so a pending progressRunnable never calls into a
        // released, nulled player.
        handler.removeCallbacks(progressRunnable);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    public void shareAudio(final String title, String link) {
        // Scans the file first, then shares the content URI the scanner reports for it as
        // EXTRA_STREAM, with title as both subject and title. The chooser opens only after the
        // scan callback arrives.
        MediaScannerConnection.scanFile(this, new String[]{link}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TITLE, title);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                AudioDialog.this.startActivity(Intent.createChooser(intent, AudioDialog.this.getString(R.string.share)));
            }
        });
    }
}
