/*
 * Grid adapter that shows the media items of one folder from MediaRegistry, with each cell a third
 * of the screen wide. A frame image marks whether the item's file path is in
 * MediaRegistry.selectedPaths. getView builds a new cell for each position, loads the thumbnail
 * with Glide and attaches a click handler. The handler toggles the item's path in selectedPaths
 * and refuses a third selection with a toast. Paths come from uriToPath, which queries the content
 * resolver. selectedCount is a static counter that each new adapter resets.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlavia.moviemaker.videoeditor.R;

@SuppressLint("WrongConstant")
public class PhotoToVideoGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ImageLoader imageLoader;
    Context context;
/**
 * Index into MediaRegistry.folders; the folder's items are read again on every call rather than
 * copied.
 */
int folderIndex=0;
    public static int selectedCount;
    public PhotoToVideoGridAdapter(Context context, int folderIndex, ImageLoader imageLoader) {
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // selectedCount is static, so constructing any adapter resets the count shared by all
        // instances.
        selectedCount=0;
        this.folderIndex=folderIndex;
        this.imageLoader = imageLoader;
        this.context = context;
    }
    public int getCount() {
        int items = 0;
        // Any exception, such as an out-of-range index while folders is empty or a null items
        // list, yields a count of 0.
        try{
            items= MediaRegistry.folders.get(folderIndex).items.size();
        }catch (Exception e){

        }

        return items;
    }
    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final PhotoToVideoGridAdapter.GridItemHolder holder = new PhotoToVideoGridAdapter.GridItemHolder();
       // Each call inflates a new row and ignores convertView. The width is fixed at one third of
       // the display, for example 360 px on a 1080 px wide screen.
       View rowView = inflater.inflate(R.layout.phototovideo_row_gridphoto, null);
        rowView.setLayoutParams(new AbsListView.LayoutParams(context.getResources().getDisplayMetrics().widthPixels/3,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.thumbImage = (ImageView) rowView.findViewById(R.id.ivThumbImg);
        holder.selectionImage =
                (ImageView) rowView.findViewById(R.id.ivImgSelection);
        holder.selectionImage.setImageResource(R.drawable.album_gridimage_frame);
        final String uri_str = MediaRegistry.folders.get(folderIndex).items.get(position).uri.toString();
        int selectedPathCount;
        selectedPathCount = MediaRegistry.selectedPaths.size();
        // The frame starts unselected and switches to the selected image when any stored path
        // equals this item's path; every comparison runs a fresh content query through uriToPath.
        for(int i=0; i<selectedPathCount; i++){
            if(MediaRegistry.selectedPaths.get(i).equals(uriToPath(MediaRegistry.folders.get(folderIndex).items.get(position).uri))){
                holder.selectionImage.setImageResource(R.drawable.album_gridimage_frameselect);
            }
        }

        Glide.with(context).load(uri_str).asBitmap().into(holder.thumbImage);
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A MediaItem position of 0 or more marks the item as selected; this branch clears
                // that mark, removes the matching paths and decrements selectedCount.
                int selectedPosition = MediaRegistry.folders.get(folderIndex).items.get(position).position;
                if(selectedPosition>=0){
                    holder.selectionImage.setImageResource(R.drawable.album_gridimage_frame);
                    int count = MediaRegistry.selectedPaths.size();
                    for(int i=0; i<count; i++){
                        if(MediaRegistry.selectedPaths.get(i).equals(uriToPath(MediaRegistry.folders.get(folderIndex).items.get(position).uri))){
                            MediaRegistry.selectedPaths.remove(i);
                            // count is lowered after each removal so the loop bound follows the
                            // shrinking list.
                            count--;
                        }
                    }
                    // Reset to -1 so the next tap on this item takes the path-toggle branch below.
                    MediaRegistry.folders.get(folderIndex).items.get(position).position=-1;
                    selectedCount--;
                }
                else{
                    // match records whether this tap removed the path, so a deselecting tap never
                    // adds the path back.
                    boolean match = false;

                    int count = MediaRegistry.selectedPaths.size();
                    for(int i=0; i<count; i++){
                        if(MediaRegistry.selectedPaths.get(i).equals(uriToPath(MediaRegistry.folders.get(folderIndex).items.get(position).uri))){
                            MediaRegistry.selectedPaths.remove(i);
                            holder.selectionImage.setImageResource(R.drawable.album_gridimage_frame);
                            count--;
                            match= true;
                            selectedCount--;
                        }
                    }
                    if(!match){
                        // At most two paths are kept: with 0 or 1 selected the path is added and
                        // the frame set; with 2 selected only a toast is shown.
                        if(MediaRegistry.selectedPaths.size()<2){
                            MediaRegistry.selectedPaths.add(uriToPath(MediaRegistry.folders.get(folderIndex).items.get(position).uri));
                            holder.selectionImage.setImageResource(R.drawable.album_gridimage_frameselect);
                            selectedCount++;
                        }
                        else{
                            Toast.makeText(context,"Select Maximum two Videos",Toast.LENGTH_SHORT).show();
                        }

                    }

                }

            }
        });
        return rowView;
    }
    // Resolves a content URI to a file path through the "_data" column
    public String uriToPath(Uri uri){
        // Only the DATA column is requested, because it holds the file path; null is returned when
        // the query yields no rows.
        String[] projection = { MediaStore.Images.Media.DATA };
        ContentResolver cr = context.getContentResolver();
        Cursor metaCursor = cr.query(uri, projection, null, null, null);
        String imgDecodableString = null;
        if (metaCursor.moveToFirst()) {
            imgDecodableString = metaCursor.getString(metaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        metaCursor.close();
        return imgDecodableString;
    }
    /**
     * Holds a cell's two image views so the click handler can change the frame of the cell that
     * was tapped.
     */
    public class GridItemHolder {
        ImageView thumbImage;
        ImageView selectionImage;
    }
}
