/*
 * Lists saved video files in a RecyclerView, one row per path. Each row shows the file name, the
 * size in KB or MB, the playing time read through MediaMetadataRetriever and a Glide thumbnail.
 * Tapping a row reports its adapter position to the VideoItemListener. The delete icon opens a
 * full-screen confirm dialog; OK deletes the file, removes its path from the caller's list and
 * rebinds all rows, with a toast once nothing is left.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorlavia.moviemaker.videoeditor.R;

import java.io.File;
import java.util.ArrayList;

public class FavouriteVideoAdapter extends RecyclerView.Adapter {

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout container;

        TextView nameView;
        ImageView thumbnailView;
        ImageView playButton;
        ImageView deleteButton;
        TextView durationView;
        TextView sizeView;

        VideoViewHolder(View convertView) {
            super(convertView);
            nameView = (TextView) convertView.findViewById(R.id.textView1);
            durationView = (TextView) convertView.findViewById(R.id.txtTime);
            sizeView = (TextView) convertView.findViewById(R.id.txtSize);
            thumbnailView = (ImageView) convertView.findViewById(R.id.imageView1);
            playButton = (ImageView) convertView.findViewById(R.id.ivPlay);
            deleteButton = (ImageView) convertView.findViewById(R.id.ivdelvid);
            container = (LinearLayout) convertView.findViewById(R.id.bgcolor);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read at click time so it tracks moves; during removal it is RecyclerView.NO_POSITION
            // (-1), which the listener receives unchanged.
            listener.onItemClick(getAdapterPosition());
        }
    }

    private int selectedPosition;
    ArrayList<String> filePaths;
    Context context;
    private LayoutInflater inflater;

    private Dialog deleteDialog;
    private int pendingAction;

    private VideoItemListener listener;

    public interface VideoItemListener {
        public void onItemClick(int position);
    }

    public FavouriteVideoAdapter(Activity act, ArrayList<String> filesPath, VideoItemListener listener) {
        selectedPosition = -1;
        // The list is stored by reference, not copied, so deletions made here shrink the caller's
        // list.
        filePaths = filesPath;
        context = act;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public VideoViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.list_favouritevideo, parent, false);
        return new VideoViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindVideoHolder((VideoViewHolder) viewHolder, position);
    }

    public void bindVideoHolder(VideoViewHolder holder, final int position) {
        String path = filePaths.get(position);
        String fileName = new File(path).getName();
        // Length in bytes is divided by 1024 and truncated; a missing file has length 0 and shows
        // as 0KB.
        int fileSize = (int) (new File(path).length() / 1024);

        // A second truncating division switches to megabytes above 1024 KB: 20,000,000 bytes is
        // 19531 KB and shows as 19MB.
        if (fileSize > 1024) {
            holder.sizeView.setText("Size: " + fileSize / 1024 + "MB");
        } else {
            holder.sizeView.setText("Size: " + fileSize + "KB");
        }

        // A fresh listener is attached on each bind, capturing this bind's position. The
        // notifyDataSetChanged after a deletion rebinds the rows, so each gets its new position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSelection(4, position);

                // The dialog lives in a field so the cancel and OK handlers created below can
                // dismiss it.
                deleteDialog = new Dialog(context, R.style.MyDialog);
                deleteDialog.setContentView(R.layout.delete_dialog);
                Window window = deleteDialog.getWindow();

                // Widening the window to MATCH_PARENT both ways makes the dialog fill the screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                TextView cancel = (TextView) deleteDialog.findViewById(R.id.txt_cancel);
                TextView ok = (TextView) deleteDialog.findViewById(R.id.txt_ok);

                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View anchorView) {
                        deleteDialog.dismiss();
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View anchorView) {
                        // Only an existing file is deleted, but the path is dropped in any case.
                        // ArrayList.remove shifts later paths down by one, which the following
                        // notifyDataSetChanged shows.
                        File videoFile = new File(filePaths.get(position));
                        if (videoFile.exists()) {
                            videoFile.delete();
                        }
                        filePaths.remove(position);
                        notifyDataSetChanged();
                        if (filePaths.size() == 0) {
                            Toast.makeText(context, "No Video Found..", Toast.LENGTH_LONG).show();
                        }
                        updateSelection(-1, position);
                        deleteDialog.dismiss();
                    }
                });

                deleteDialog.show();
            }
        });

        // Reads the playing time from the file. If the retriever cannot open the file, or the
        // duration tag is missing (a null that parseLong rejects), the row shows 00:00. The
        // finally block releases the retriever on both paths.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            Uri source = Uri.parse(path);
            mmr.setDataSource(context, source);
            // METADATA_KEY_DURATION is returned as text in milliseconds.
            long duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            holder.durationView.setText("Time: " + ProcessUtils.formatDuration(duration));
        } catch (Exception e) {
            holder.durationView.setText("00:00");
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.nameView.setText(fileName);
        // Glide loads the thumbnail straight from the file path; into replaces any earlier request
        // for this recycled view.
        Glide.with(context).load(path).into(holder.thumbnailView);
    }

    /**
     * Stores the position and action code, then notifyDataSetChanged rebinds every visible row,
     * repeating each row's file and metadata reads.
     */
    private void updateSelection(int action, int position) {
        selectedPosition = position;
        pendingAction = action;
        notifyDataSetChanged();
    }

}
