/*
 * Lists the video files in the app folder and, on a tap, plays the chosen one in a full-screen
 * dialog built around a VideoView. The dialog has a seek bar that seeks while dragged, elapsed and
 * total time, and play/pause, share and back controls. onItemClick wires up the views, loads the
 * video and registers listeners; the play button starts playback and posts progressUpdater on the
 * fragment's handler, which then reposts itself every 200 ms while the video plays. The fields
 * videoView, seekBar, timeText, playButton, duration and isPlaying are shared by these listeners
 * and the updater, and each tap replaces them. Sharing first passes the file through the media
 * scanner to get a content Uri.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoFragment extends Fragment
        implements FavouriteVideoAdapter.VideoItemListener {
    private View rootView;
    /**
     * Assigned in onItemClick and read by the completion listener, which switches its background
     * back to the play icon.
     */
    private ImageView playButton;
    private RecyclerView recyclerView;
    /**
     * Each instance holds its own adapter. It is replaced each time setupRecycler runs.
     */
    private FavouriteVideoAdapter adapter;
    /**
     * Bound to the looper of the thread that constructs the fragment; every post and removal of
     * progressUpdater goes through it.
     */
    Handler handler = new Handler();
    private VideoView videoView;
    private SeekBar seekBar;
    private TextView timeText;
    /**
     * Static and shared by all instances; it becomes true before a dialog is shown and goes back
     * to false only in onCreateView.
     */
    public static boolean isDialogShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.video_fragment, container, false);
        setupRecycler();
        isDialogShowing = false;

        return rootView;
    }


    /**
     * Adds nothing beyond the superclass, so the list is rebuilt only in onCreateView, not on
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An empty listing makes the RecyclerView INVISIBLE. Otherwise the adapter is set a second
     * time and told to redraw, and the visibility is left unchanged.
     */
    public void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lstfavouriteVideo);
        adapter = new FavouriteVideoAdapter(getActivity(),
                MediaFileUtils.getVideoFiles(MediaFileUtils.appFolderPath), this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        if (MediaFileUtils.getVideoFiles(MediaFileUtils.appFolderPath).size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public void shareMedia(final String title, final String path) {
        MediaScannerConnection.scanFile(getContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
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
     * Same conversion as in the audio list: 61000 ms gives 1 minute and 61 - 60 = 1 second, so
     * "01:01".
     */
    @SuppressLint("NewApi")
    public static String formatTime(long milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(milliseconds)));

    }

    /**
     * Lists the folder again and indexes it by position, so the path matches the tapped row only
     * while the listing is unchanged since setupRecycler ran.
     */
    @Override
    public void onItemClick(int position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(R.layout.vid_creation);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        playButton = (ImageView) dialog.findViewById(R.id.btnPlayVideo);
        final String videoPath = MediaFileUtils.getVideoFiles(new File(MediaFileUtils.appFolderPath)
                .getAbsolutePath()).get(position);
        TextView fileName = (TextView) dialog.findViewById(R.id.Filename);
        timeText = (TextView) dialog.findViewById(R.id.left_pointer);
        final TextView endTimeText = (TextView) dialog.findViewById(R.id.right_pointer);
        seekBar = (SeekBar) dialog.findViewById(R.id.sbVideo);
        LinearLayout btnBack = (LinearLayout) dialog.findViewById(R.id.btnback);
        LinearLayout btnShare = (LinearLayout) dialog.findViewById(R.id.sharevid);
        videoView = (VideoView) dialog.findViewById(R.id.videoView);

        // Runs the same checks as progressUpdater once, posted to the main thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    final int currentPos = videoView.getCurrentPosition();

                    seekBar.setProgress(currentPos);
                    try {
                        timeText.setText(formatTime(currentPos));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (currentPos == duration) {
                        seekBar.setProgress(0);
                        timeText.setText("00:00");
                        handler.removeCallbacks(progressUpdater);
                    } else {
                        handler.postDelayed(progressUpdater, 200);
                    }

                } else {
                    // duration still holds the last prepared video's length, or 0 if no video has
                    // been prepared yet.
                    seekBar.setProgress(duration);

                    try {
                        timeText.setText(formatTime(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    handler.removeCallbacks(progressUpdater);
                }
            }
        });

        // The file is prepared later; onPrepared then fills in the duration, the bar maximum and
        // the end time.
        videoView.setVideoPath(videoPath);
        // Requests position 100 ms. The first play press seeks again, to the bar's progress, so
        // playback starts from there.
        videoView.seekTo(100);

        // Returning true means VideoView shows no error dialog of its own and does not call the
        // completion listener for this error.
        videoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(),
                        "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The length in milliseconds becomes the bar maximum, so bar progress and video
                // position use one scale; a 90000 ms video, for example, shows an end time of
                // "01:30".
                duration = videoView.getDuration();
                seekBar.setMax(duration);
                timeText.setText("00:00");
                // android.net.ParseException is unchecked, so this catch compiles even though
                // nothing in the try declares it.
                try {
                    endTimeText
                            .setText(formatTime(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Returns the view to the start with the play icon and stops the updater. A start left
        // isPlaying true, so the flip makes it false and the next press starts playback again.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ivplay);
                videoView.seekTo(0);
                seekBar.setProgress(0);
                timeText.setText("00:00");
                // remember to remove the callbacks.
                handler.removeCallbacks(progressUpdater);
                isPlaying = !isPlaying;

            }
        });

        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is true only for user drags. The updater's own setProgress calls
                // therefore never seek the video.
                if (fromUser) {
                    // Seeks during the drag itself and updates the elapsed text at once, without
                    // waiting for the updater.
                    videoView.seekTo(progress);
                    try {
                        timeText.setText(formatTime(progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        fileName.setText(new File(videoPath).getName());
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMedia("Share Video", videoPath);
            }
        });
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // isPlaying picks pause or start and is flipped after either branch, even when a call
        // threw and was caught. Start seeks to the bar's progress first, so a drag made while
        // paused decides where playback resumes.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    try {
                        videoView.pause();
                        handler.removeCallbacks(progressUpdater);
                        playButton.setBackgroundResource(R.drawable.ivplay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        videoView.seekTo(seekBar.getProgress());
                        videoView.start();
                        handler.postDelayed(progressUpdater, 200);
                        videoView.setVisibility(View.VISIBLE);
                        playButton.setBackgroundResource(R.drawable.ivpause);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isPlaying = !isPlaying;
            }
        });
        isDialogShowing = true;
        dialog.show();
    }

    /**
     * While the video plays, copies its position to the bar and elapsed text and reposts itself
     * 200 ms later. Once the video stops it shows the full duration and stops reposting.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {

                int position = videoView.getCurrentPosition();

                seekBar.setProgress(position);
                try {
                    timeText.setText(formatTime((position)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Exact equality only; a position slightly short of duration leads to another run
                // instead.
                if (position == duration) {
                    seekBar.setProgress(0);
                    timeText.setText("00:00");
                    handler.removeCallbacks(progressUpdater);
                } else {
                    handler.postDelayed(progressUpdater, 200);
                }

            } else {
                seekBar.setProgress(duration);

                try {
                    timeText.setText(formatTime((duration)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                handler.removeCallbacks(progressUpdater);
            }
        }
    };

    /**
     * Declared after its uses, which Java permits for instance fields read in methods and
     * anonymous classes. No dialog resets it, so its value carries over between dialogs opened
     * from this fragment.
     */
    boolean isPlaying = false;
    /**
     * Milliseconds, set in onPrepared and read by both runnables; it stays 0 until the first video
     * is prepared.
     */
    int duration = 0;
}
