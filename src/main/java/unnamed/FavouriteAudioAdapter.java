/*
 * Shows saved audio files in a RecyclerView, one row per file path. Each row shows the name, the
 * size in KB or MB, the playing time read from the file's metadata, and a fixed music icon.
 * Tapping a row passes its adapter position to the AudioItemListener. Tapping the delete icon
 * opens a full-screen confirm dialog; its OK button deletes the file from storage, drops its path
 * from the list and rebinds every row. The path list is the caller's own object, so these removals
 * are visible to the caller too.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.R;

import java.io.File;
import java.util.ArrayList;

public class FavouriteAudioAdapter extends RecyclerView.Adapter {

    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnailView;
        TextView nameView;
        ImageView deleteButton;
        TextView durationView;
        TextView sizeView;

        AudioViewHolder(View convertView) {
            super(convertView);
            nameView = (TextView) convertView.findViewById(R.id.textView1);
            thumbnailView = (ImageView) convertView.findViewById(R.id.imageView1);
            deleteButton = (ImageView) convertView.findViewById(R.id.ivdelaud);
            durationView = (TextView) convertView.findViewById(R.id.txtTime);
            sizeView = (TextView) convertView.findViewById(R.id.txtSize);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition reflects moves and removals since binding, but returns
            // RecyclerView.NO_POSITION (-1) while the item is being removed, so the listener can
            // receive -1.
            listener.onItemClick(getAdapterPosition());
        }
    }

    private int selectedPosition;
    ArrayList<String> filePaths;
    Context context;

    private LayoutInflater inflater;

    private Dialog deleteDialog;
    private int pendingAction;

    private AudioItemListener listener;

    public interface AudioItemListener {
        public void onItemClick(int position);
    }

    public FavouriteAudioAdapter(Activity act, ArrayList<String> filesPath, AudioItemListener listener) {
        selectedPosition = -1;
        // Stores the caller's list itself rather than a copy, so the deletions below shrink that
        // same list.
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public AudioViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.list_favouriteaudio, parent, false);
        return new AudioViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindAudioHolder((AudioViewHolder) viewHolder, position);
    }

    public void bindAudioHolder(AudioViewHolder holder, final int position) {
        String path = filePaths.get(position);
        String fileName = new File(path).getName();
        // Bytes are divided by 1024 and truncated, so 3,500,000 bytes gives 3417 KB. A missing
        // file has length 0 and shows as 0KB.
        int fileSize = (int) (new File(path).length() / 1024);

        // Above 1024 KB a second truncating division gives whole megabytes: 3417 KB shows as 3MB,
        // while exactly 1024 KB still shows as 1024KB.
        if (fileSize > 1024) {
            holder.sizeView.setText("Size: " + fileSize / 1024 + "MB");
        } else {
            holder.sizeView.setText("Size: " + fileSize + "KB");
        }

        // Any failure falls back to 00:00, including a file with no duration tag, where
        // extractMetadata returns null and parseLong rejects it. release runs in finally, so the
        // native retriever is freed on both paths.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            Uri source = Uri.parse(path);
            mmr.setDataSource(context, source);
            // The duration metadata comes back as text in milliseconds.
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

        // A listener is attached on every bind and captures this bind's position. The
        // notifyDataSetChanged after a deletion rebinds the rows, giving each listener its shifted
        // position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSelection(1, position);

                // A new dialog is built for each click and kept in the field so the cancel and OK
                // handlers below can dismiss it.
                deleteDialog = new Dialog(context, R.style.MyDialog);
                deleteDialog.setContentView(R.layout.delete_dialog);
                Window window = deleteDialog.getWindow();

                // Setting the window to MATCH_PARENT in both directions makes the dialog fill the
                // screen.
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
                        // The file is deleted only if it exists, but the path is removed from the
                        // list either way. Later paths shift down by one before every row is
                        // rebound.
                        File audioFile = new File(filePaths.get(position));
                        if (audioFile.exists()) {
                            audioFile.delete();
                        }
                        filePaths.remove(position);
                        notifyDataSetChanged();
                        // Shows a notice once the last path has been removed.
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

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            Uri thumbnailSource = Uri.parse(path);
            mediaMetadataRetriever.setDataSource(context, thumbnailSource);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.nameView.setText(fileName);
        // Every row gets the same bundled music icon; no artwork is read from the file.
        holder.thumbnailView.setImageResource(R.drawable.iv_music);
    }

    /**
     * Records the position and action code, then calls notifyDataSetChanged. That rebinds every
     * visible row, so each file's size and metadata are read again.
     */
    private void updateSelection(int action, int position) {
        selectedPosition = position;
        pendingAction = action;
        notifyDataSetChanged();
    }

}
