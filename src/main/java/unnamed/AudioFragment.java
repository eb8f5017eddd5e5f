/*
 * Lists the audio files in the app folder and, when one is tapped, plays it in a full-screen
 * dialog with a seek bar, elapsed and total time, and play/pause, share and back controls.
 * onItemClick builds the dialog, creates the MediaPlayer and starts playback, then posts
 * progressUpdater on the fragment's handler. progressUpdater reposts itself every 200 ms to move
 * the seek bar and elapsed-time text while the player runs. The fields mediaPlayer, seekBar,
 * timeText, duration and isPlaying are shared by the dialog's listeners and progressUpdater, and
 * each tap overwrites them. Dismissing the dialog stops the updater and releases the player, and
 * sharing first has the media scanner index the file to get a content Uri.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.R;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the adapter's item listener, so the adapter reports taps to onItemClick as list
 * positions.
 */
public class AudioFragment extends Fragment
        implements FavouriteAudioAdapter.AudioItemListener {

    private RecyclerView recyclerView;

    private View rootView;
    private FavouriteAudioAdapter adapter;
    /**
     * Holds the player of the most recently opened dialog; the listeners and progressUpdater read
     * this field rather than a local, so they act on whichever dialog was opened last.
     */
    public MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    /**
     * Track length in milliseconds, written in onPrepared; progressUpdater compares the current
     * position with it and shows it once playback stops. It stays 0 until a prepare callback runs.
     */
    int duration = 0;
    private TextView timeText;
    Handler handler = new Handler();
    /**
     * Chooses between pause and start in the thumbnail click handler, which flips it afterwards.
     */
    boolean isPlaying = false;
    /**
     * Static, so all instances share it; it becomes true just before a dialog is shown and goes
     * back to false only when onCreateView runs again.
     */
    public static boolean isDialogShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.audio_fragment, container, false);
        setupRecycler();
        isDialogShowing = false;

        return rootView;
    }

    /**
     * Builds the adapter from the audio files listed in the app folder, and hides the RecyclerView
     * (INVISIBLE, so it still takes up layout space) when that listing is empty. The folder is
     * listed twice, once for the adapter and once for the size check.
     */
    public void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lstfavouriteAudio);
        adapter = new FavouriteAudioAdapter(getActivity(),
                MediaFileUtils.getAudioFiles(MediaFileUtils.appFolderPath), this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        if (MediaFileUtils.getAudioFiles(MediaFileUtils.appFolderPath).size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the file to the media scanner with a null MIME type, so the type is inferred from the
     * extension. The ACTION_SEND intent is built only in the scan callback, because the content
     * Uri attached as EXTRA_STREAM comes from that scan. As a result the chooser appears when
     * scanning finishes, not when this method returns.
     */
    public void shareMedia(final String title, final String path) {
        MediaScannerConnection.scanFile(getContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("audio/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(
                                Intent.createChooser(
                                        shareIntent, getString(R.string.share)));
                    }
                });
    }

    /**
     * Formats milliseconds as minutes and leftover seconds, each at least two digits. For example,
     * 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not folded into
     * hours, so 3725000 ms gives "62:05", and the truncating conversions drop fractions of a
     * second.
     */
    @SuppressLint("NewApi")
    public static String formatTime(long milliseconds) {

        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(milliseconds)));

    }

    /**
     * Lists the audio folder again and takes the entry at position, so this relies on the listing
     * having the same order and length as the one the adapter was built from; a position past the
     * end makes get throw.
     */
    @Override
    public void onItemClick(int position) {
        final String audioPath = MediaFileUtils.getAudioFiles(new File(MediaFileUtils.appFolderPath)
                .getAbsolutePath()).get(position);
        // MATCH_PARENT on both axes stretches the dialog window over the whole screen.
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(R.layout.audio_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        TextView fileName = (TextView) dialog.findViewById(R.id.audFilename);
        LinearLayout btnBack = (LinearLayout) dialog.findViewById(R.id.btnback);
        LinearLayout btnShare = (LinearLayout) dialog.findViewById(R.id.shareaud);
        timeText = (TextView) dialog.findViewById(R.id.tvStartVideo);
        final TextView endTimeText = (TextView) dialog.findViewById(R.id.tvEndVideo);

        final ImageView ivthumb = (ImageView) dialog.findViewById(R.id.iv_Thumbaud);
        seekBar = (SeekBar) dialog.findViewById(R.id.sbVideo);

        // MediaPlayer.create returns null when the file cannot be opened and prepared. In that
        // case only a toast appears, no dialog opens, and the mediaPlayer field keeps its previous
        // value.
        final MediaPlayer player = MediaPlayer.create(getContext(), Uri.parse(audioPath));
        if (player == null) {
            Toast.makeText(getContext(),
                    "Audio Player Not Supproting", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer = player;

        try {
            // Seeks to the new bar's progress, starts playback and schedules the first progress
            // update 200 ms later; isPlaying becomes true only if neither call threw.
            mediaPlayer.seekTo(seekBar.getProgress());
            mediaPlayer.start();
            isPlaying = true;
            handler.postDelayed(progressUpdater, 200);
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        }

        // All three callbacks are empty, so dragging the bar moves the thumb without seeking. The
        // chosen position takes effect only on the next play tap, through
        // seekTo(seekBar.getProgress()).
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

            }
        });

        // Returning true marks the error as handled, so the player does not go on to call the
        // completion listener for it.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(),
                        "Audio Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Uses the length in milliseconds as the bar maximum, so bar progress and player
                // position share one scale.
                duration = mediaPlayer.getDuration();
                seekBar.setMax(duration);
                timeText.setText("00:00");
                try {
                    // never taken; keeps the checked catch below legal
                    if (false) {
                        throw (ParseException) null;
                    }
                    endTimeText
                            .setText(formatTime((duration)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Puts the player, bar and elapsed text back at the start and stops the updater. A
                // start has set isPlaying to true, so the flip leaves it false and the next
                // thumbnail tap starts again from 0.
                ivthumb.setImageResource(R.drawable.ivimgmusic);

                mediaPlayer.seekTo(0);
                seekBar.setProgress(0);
                timeText.setText("00:00");
                // remember to remove the callbacks.
                handler.removeCallbacks(progressUpdater);
                isPlaying = !isPlaying;
            }
        });
        ivthumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("", "play status " + isPlaying);
                // Pausing keeps the player's position. The else branch resumes from the bar's
                // progress, which is where the updater last left it or where the user dragged it.
                if (isPlaying) {

                    try {
                        mediaPlayer.pause();
                        handler.removeCallbacks(progressUpdater);
                        ivthumb.setImageResource(R.drawable.ivplay);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        mediaPlayer.seekTo(seekBar.getProgress());
                        mediaPlayer.start();
                        handler.postDelayed(progressUpdater, 200);
                        ivthumb.setImageResource(R.drawable.ivpause);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }
                // Flips after either branch, including when a call threw and the exception was
                // caught.
                isPlaying = !isPlaying;
            }
        });
        fileName.setText(new File(audioPath).getName());
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pauses without removing the updater; on its next run the updater sees the player
                // stopped, shows the full duration and stops itself.
                mediaPlayer.pause();
                shareMedia("Audio", audioPath);

            }
        });
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mediaPlayer.pause();
                dialog.dismiss();
            }
        });

        // Runs on every dismissal, including the back button. It stops the updater and releases
        // the player captured for this dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacks(progressUpdater);
                player.release();
            }
        });

        isDialogShowing = true;
        dialog.show();
    }

    /**
     * While the player plays, copies its position to the bar and elapsed text and reposts itself
     * 200 ms later. When it stops or reaches the end it stops reposting, and the play, completion
     * and dismiss paths post and remove it on the fragment's handler.
     */
    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {

                int position = mediaPlayer.getCurrentPosition();

                seekBar.setProgress(position);
                try {
                    // never taken; keeps the checked catch below legal
                    if (false) {
                        throw (ParseException) null;
                    }
                    timeText.setText(formatTime((position)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Exact equality only: a position a few milliseconds short of duration just leads
                // to another run.
                if (position == duration) {
                    seekBar.setProgress(0);

                    timeText.setText("00:00");
                    handler.removeCallbacks(progressUpdater);
                } else {
                    handler.postDelayed(progressUpdater, 200);
                }

            } else {
                // With the player stopped, shows the bar full and the total time, then ends the
                // update loop.
                seekBar.setProgress(duration);

                try {
                    // never taken; keeps the checked catch below legal
                    if (false) {
                        throw (ParseException) null;
                    }
                    timeText.setText(formatTime((duration)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                handler.removeCallbacks(progressUpdater);
            }
        }
    };
}
