/*
 * Lists saved image files in a RecyclerView, one row per path, showing the file name, the size in
 * KB or MB and a thumbnail loaded by Glide. Tapping a row sends its adapter position to the
 * ImageItemListener. The delete icon opens a full-screen confirm dialog; OK removes the file from
 * storage and its path from the caller's list, then rebinds all rows.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorlavia.moviemaker.videoeditor.R;

import java.io.File;
import java.util.ArrayList;

public class FavouriteImageAdapter extends RecyclerView.Adapter {

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnailView;
        TextView nameView;
        ImageView deleteButton;
        TextView sizeView;

        ImageViewHolder(View convertView) {
            super(convertView);
            thumbnailView = (ImageView) convertView.findViewById(R.id.imageView1);
            nameView = (TextView) convertView.findViewById(R.id.textView1);
            deleteButton = (ImageView) convertView.findViewById(R.id.ivdelvid);
            sizeView = (TextView) convertView.findViewById(R.id.txtSize);
            convertView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it follows later moves; it is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            listener.onItemClick(getAdapterPosition());
        }
    }

    ArrayList<String> filePaths;
    Context context;

    private LayoutInflater inflater;

    private Dialog deleteDialog;

    private ImageItemListener listener;

    public interface ImageItemListener {
        public void onItemClick(int position);
    }

    public FavouriteImageAdapter(Activity act, ArrayList<String> filesPath, ImageItemListener listener) {
        // The caller's list is kept by reference, so deletions made here change it as well.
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

    public ImageViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.list_favouritevideo, parent, false);
        return new ImageViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindImageHolder((ImageViewHolder) viewHolder, position);
    }

    public void bindImageHolder(ImageViewHolder holder, final int position) {
        String path = filePaths.get(position);
        String fileName = new File(path).getName();
        // Size is in whole kilobytes, truncated: 800,000 bytes gives 781, and a missing file
        // (length 0) gives 0.
        int fileSize = (int) (new File(path).length() / 1024);

        // Values over 1024 KB are shown in whole megabytes, so 5000 KB shows as 4MB; 1024 KB
        // itself stays in kilobytes.
        if (fileSize > 1024) {
            holder.sizeView.setText("Size: " + fileSize / 1024 + "MB");
        } else {
            holder.sizeView.setText("Size: " + fileSize + "KB");
        }

        holder.nameView.setText(fileName);
        
        // Each bind attaches a new listener that captures this bind's position. After a deletion,
        // the full rebind hands every row its shifted position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kept in a field so the nested cancel and OK handlers dismiss this dialog
                // instance.
                deleteDialog = new Dialog(context, R.style.MyDialog);
                deleteDialog.setContentView(R.layout.delete_dialog);
                Window window = deleteDialog.getWindow();

                // MATCH_PARENT in both directions makes the dialog cover the whole screen.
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
                        // Deletes the file only if it still exists, but removes the path
                        // regardless. Every row is then rebound, so the positions after it move
                        // down by one.
                        File imageFile = new File(filePaths.get(position));
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                        filePaths.remove(position);
                        notifyDataSetChanged();
                        // Shown once the list becomes empty.
                        if (filePaths.size() == 0) {
                            Toast.makeText(context, "No Images Found..", Toast.LENGTH_LONG).show();
                        }

                        deleteDialog.dismiss();
                    }
                });

                deleteDialog.show();
            }
        });

        // asBitmap makes Glide decode the path as a still bitmap. The request is tied to the
        // context's lifecycle and replaces any earlier load into this recycled view.
        Glide.with(context).load(path).asBitmap().into(holder.thumbnailView);
    }
}
