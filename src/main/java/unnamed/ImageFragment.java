/*
 * Lists the image files in the images subfolder of the app folder and, on a tap, shows the chosen
 * image in a full-screen dialog with its file name, a share button and a back button.
 * setupRecycler builds the adapter from one listing of that folder, and onItemClick lists it again
 * and picks the entry at the tapped position. Sharing goes through the media scanner so that the
 * chooser receives a content Uri for the file.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlavia.moviemaker.videoeditor.R;

import java.io.File;

/**
 * Registered as the adapter's item listener, so taps arrive at onItemClick as list positions.
 */
public class ImageFragment extends Fragment
        implements FavouriteImageAdapter.ImageItemListener {
    private View rootView;

    private RecyclerView recyclerView;
    private FavouriteImageAdapter adapter;
    /**
     * Static and shared by all instances; it becomes true just before the dialog is shown and
     * returns to false only when onCreateView runs again.
     */
    public static boolean isDialogShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.image_fragment, container, false);
        setupRecycler();
        isDialogShowing = false;

        return rootView;
    }

    /**
     * The folder is the images subfolder of the app folder, built the same way here and in
     * onItemClick. An empty listing hides the RecyclerView; otherwise it is shown and the adapter
     * is told to redraw every row.
     */
    public void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grid_image);
        adapter = new FavouriteImageAdapter(getActivity(),
                MediaFileUtils.getImageFiles(new File(MediaFileUtils.appFolderPath, MediaFileUtils.imageFolderName)
                        .getAbsolutePath()), this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        if (MediaFileUtils.getImageFiles(new File(MediaFileUtils.appFolderPath, MediaFileUtils.imageFolderName)
                .getAbsolutePath()).size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    public void shareMedia(final String title, final String path) {
        MediaScannerConnection.scanFile(getContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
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

    @Override
    public void onItemClick(int position) {

        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_snapshot);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        ImageView ivSnapshot = (ImageView) dialog.findViewById(R.id.imgSnapshot);
        // The position is applied to a fresh listing of the folder, so it selects the tapped file
        // only while that listing matches the one the adapter shows.
        final String imagePath = MediaFileUtils.getImageFiles(new File(MediaFileUtils.appFolderPath, MediaFileUtils.imageFolderName)
                .getAbsolutePath()).get(position);
        final TextView fileName = (TextView) dialog.findViewById(R.id.imgFilename);
        final LinearLayout btnBack = (LinearLayout) dialog.findViewById(R.id.btnback);
        final LinearLayout shareImg = (LinearLayout) dialog.findViewById(R.id.shareimg);

        fileName.setText(new File(imagePath).getName());

        shareImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shareMedia("Image", imagePath);
            }
        });
        // Bypasses both Glide's disk cache and its memory cache, so each opening decodes the file
        // as it currently is on disk. The path comes from another listing call indexed by the same
        // position.
        Glide.with(getActivity())
                .load(MediaFileUtils.getImageFiles(new File(MediaFileUtils.appFolderPath, MediaFileUtils.imageFolderName)
                        .getAbsolutePath()).get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(ivSnapshot);

        // Back only dismisses the dialog; isDialogShowing stays true afterwards.
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        isDialogShowing = true;
        dialog.show();
    }
}
