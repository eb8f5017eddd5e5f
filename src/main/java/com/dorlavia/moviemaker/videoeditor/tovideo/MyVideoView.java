/*
 * A VideoView that tells one optional PlayPauseListener about each start() and pause() call, after
 * the playback call itself returns, so a screen can track play state.
 */
package com.dorlavia.moviemaker.videoeditor.tovideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    PlayPauseListener listener;

    public MyVideoView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Replaces any earlier listener, and null stops the notifications.
     */
    public void setOnPlayPauseListner(PlayPauseListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (listener != null) {
            listener.onPaused();
        }
    }

    public interface PlayPauseListener {
        void onStarted();

        void onPaused();
    }
}
