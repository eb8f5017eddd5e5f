package com.dorlavia.moviemaker.videoeditor.vidtrim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The trimmer's strip of video frames. setVideo takes frames at even steps through the video, on
 * a background thread, and draws them side by side across the view's width at the view's height.
 */
public class TimeLineView extends View {

    private Uri videoUri;
    private List<Bitmap> frames = new ArrayList<>();

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
                widthMeasureSpec, 1);
        int height = resolveSizeAndState(getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight(),
                heightMeasureSpec, 1);
        setMeasuredDimension(width, height);
    }

    /**
     * Needs the view laid out: the number and size of the frames come from its current width and
     * height.
     */
    public void setVideo(Uri data) {
        videoUri = data;
        final Uri uri = data;
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                final List<Bitmap> loaded = loadFrames(uri, viewWidth, viewHeight);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A later setVideo wins over frames still arriving for an earlier video.
                        if (uri.equals(videoUri)) {
                            frames = loaded;
                            invalidate();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Each frame keeps the video's aspect ratio at the given height, so a 320x240 video in a view
     * 60 px high gives 80 px wide frames, and a 400 px wide view takes 5 of them, at 0, 1/5, 2/5,
     * 3/5 and 4/5 of the duration.
     */
    private List<Bitmap> loadFrames(Uri uri, int viewWidth, int viewHeight) {
        List<Bitmap> result = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = Long.parseLong(durationText) * 1000L;

            Bitmap first = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (first == null) {
                return result;
            }
            int frameWidth = Math.max(1, first.getWidth() * viewHeight / first.getHeight());
            int count = (int) Math.ceil((double) viewWidth / frameWidth);
            long interval = durationUs / count;

            for (int i = 0; i < count; i++) {
                Bitmap frame = i == 0 ? first
                        : retriever.getFrameAtTime(i * interval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    result.add(Bitmap.createScaledBitmap(frame, frameWidth, viewHeight, false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        int x = 0;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, x, 0, null);
            x += frame.getWidth();
        }
        canvas.restore();
    }
}
