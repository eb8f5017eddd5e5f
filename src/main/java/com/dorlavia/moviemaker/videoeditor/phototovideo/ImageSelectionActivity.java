/*
 * Lets the user browse image folders, pick images into a horizontal strip, reorder them by
 * dragging, and then open AnimationActivity1 to build a video. onCreate runs its steps in a fixed
 * order: temp directories, the preview flag, bindViews, setupRecyclerViews, then setupListeners,
 * because each later step uses views or adapters set by an earlier one. The three adapters are
 * kept in step by cross-refreshing, so a click in one list calls notifyDataSetChanged on another.
 * Back first closes an open image grid, then leaves the screen. A RESULT_OK from the child with
 * request code 112 is passed up and ends this screen too.
 */
package com.dorlavia.moviemaker.videoeditor.phototovideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.EmptyRecyclerView;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;

import java.io.File;

import unnamed.FolderAdapter;
import unnamed.FolderImagesAdapter;
import unnamed.SelectedImagesAdapter;
import unnamed.ItemClickListener;
import unnamed.StoragePaths;
import unnamed.ImageItem;

public class ImageSelectionActivity extends AppCompatActivity {
    private MyApplication app;
    private FolderAdapter albumAdapter;
    private FolderImagesAdapter imageAlbumAdapter;
    private SelectedImagesAdapter selectedImagesAdapter;
    private RecyclerView albumList;
    private RecyclerView imageAlbumList;
    private EmptyRecyclerView selectedImagesList;
    private LinearLayout backButton;
    private LinearLayout doneButton;
    private View homeScreenPanel;
    /**
     * True while a folder's image grid is shown instead of the folder grid; onBackPressed reads it
     * to decide whether back closes the grid or the whole screen.
     */
    private boolean albumOpened = false;
    private File tempDirectory;
    /**
     * Set only by whether the launching intent carries "extra_from_preview", whatever its value;
     * it hides the done button at start and changes what done and back do.
     */
    public boolean fromPreview = false;
    private LinearLayout albumContainer;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_select);
        app = MyApplication.getInstance();

        createTempDirectories();
        fromPreview = getIntent().hasExtra("extra_from_preview");
        bindViews();
        setupRecyclerViews();
        setupListeners();
    }

    private void setupRecyclerViews() {
        albumAdapter = new FolderAdapter(this);
        imageAlbumAdapter = new FolderImagesAdapter(this);
        selectedImagesAdapter = new SelectedImagesAdapter(this);
        // Folders and the images of a folder both use three-column grids, while the selection
        // strip scrolls horizontally.
        albumList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setAdapter(albumAdapter);
        imageAlbumList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        imageAlbumList.setItemAnimator(new DefaultItemAnimator());
        imageAlbumList.setAdapter(imageAlbumAdapter);
        selectedImagesList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        selectedImagesList.setItemAnimator(new DefaultItemAnimator());
        selectedImagesList.setAdapter(selectedImagesAdapter);
        // touchHelperCallback is a field initialiser, so it already exists here, because
        // initialisers run at construction, before onCreate.
        new ItemTouchHelper(touchHelperCallback).attachToRecyclerView(selectedImagesList);
        // This comes after setAdapter, so the empty view only starts being toggled at the strip's
        // next data change.
        selectedImagesList.setEmptyView(findViewById(R.id.list_empty));
    }

    private void bindViews() {
        backButton = (LinearLayout) findViewById(R.id.icBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneButton = (LinearLayout) findViewById(R.id.icDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least three images are needed: with two selected, size() > 2 is false and the
                // toast is shown instead.
                if (app.getSelectedItems().size() > 2) {
                    if (!ImageSelectionActivity.this.fromPreview) {
                        startVideoCreation();
                        return;
                    }
                    // In preview mode AnimationActivity1 opens without the offset and counter
                    // reset done in startVideoCreation, and is told it came from preview; both
                    // paths use request code 112, which onActivityResult checks.
                    ImageSelectionActivity.this.startActivityForResult(new Intent(ImageSelectionActivity.this, AnimationActivity1.class)
                            .putExtra("extra_from_preview", ImageSelectionActivity.this.fromPreview), 112);
                    return;
                }
                Toast.makeText(ImageSelectionActivity.this.getApplicationContext(), "Select more than 2 Images for create video", Toast.LENGTH_LONG).show();
            }
        });
        albumList = (RecyclerView) findViewById(R.id.rvAlbum);
        imageAlbumList = (RecyclerView) findViewById(R.id.rvImageAlbum);
        selectedImagesList = (EmptyRecyclerView) findViewById(R.id.rvSelectedImagesList);
        homeScreenPanel = findViewById(R.id.default_home_screen_panel);
        albumContainer = (LinearLayout) findViewById(R.id.llrvAlbum);
    }

    private void createTempDirectories() {
        // mkdirs also creates any missing parent folders; its result is not checked here.
        if (!StoragePaths.appDirectory.exists()) {
            StoragePaths.appDirectory.mkdirs();
        }
        tempDirectory = new File(StoragePaths.appDirectory, ".Temporary");
        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }
    }

    private void setupListeners() {
        // In preview mode the done button starts hidden and appears only after an image in a
        // folder is clicked.
        if (fromPreview) {
            doneButton.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
        }
        albumAdapter.setOnItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                albumOpened = true;
                imageAlbumAdapter.notifyDataSetChanged();
                // The clicked folder item is cast to ImageItem, and only its folderName is passed
                // on.
                ImageItem folder = (ImageItem) item;
                showImageAlbum(folder.folderName);
            }
        });
        imageAlbumAdapter.setOnItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                // An image click changes the selection, so the strip is refreshed, the done button
                // is shown even in preview mode, and the strip scrolls to its last item.
                selectedImagesAdapter.notifyDataSetChanged();
                doneButton.setVisibility(View.VISIBLE);
                // The scroll runs 10 ms later instead of straight after notifyDataSetChanged(). With an empty
                // adapter, getItemCount() - 1 would be -1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectedImagesList.smoothScrollToPosition(selectedImagesAdapter.getItemCount() - 1);
                    }
                }, 10);
            }
        });
        selectedImagesAdapter.setOnItemClickListener(new ItemClickListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                // A click in the strip changes the selection, so the folder-image grid is
                // refreshed to match it.
                imageAlbumAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hides the folder container and shows the image grid; showAlbumList does the reverse.
     */
    private void showImageAlbum(String album) {
        albumContainer.setVisibility(View.GONE);
        imageAlbumList.setVisibility(View.VISIBLE);
    }

    private void showAlbumList() {
        albumContainer.setVisibility(View.VISIBLE);
        imageAlbumList.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first onResume after onCreate, notifyDataSetChanged() is not called on either adapter. It is called
        // only when coming back from onPause.
        if (paused) {
            paused = false;
            imageAlbumAdapter.notifyDataSetChanged();
            selectedImagesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set in onPause and read and cleared in onResume, so the adapters refresh only after a real
     * pause.
     */
    boolean paused = false;

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only dragging is enabled, in all four directions; no swipe flags are given, so
            // swiping is off.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Returning true accepts every drop target, so ItemTouchHelper goes on to call
            // onMoved, where the reorder is done.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When a drag ends, the state goes back to idle and the whole strip is rebound in its
            // new order.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                selectedImagesAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // Moves the item between the two holders' current adapter positions. For example,
            // dragging from 5 to 2 while firstChangedIndex is 4 leaves it at 2.
            selectedImagesAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // Keep the lowest position affected by reordering
            MyApplication.firstChangedIndex = Math.min(MyApplication.firstChangedIndex, Math.min(fromPos, toPos));
            MyApplication.pending = true;
        }
    };

    private void startVideoCreation() {
        // Resets the app's offset and counterZ to 0 before a fresh run of AnimationActivity1.
        app.setOffset(0);
        app.counterZ = 0;
        startActivityForResult(new Intent(ImageSelectionActivity.this, AnimationActivity1.class), 112);
    }

    @Override
    public void onBackPressed() {
        if (albumOpened) {
            showAlbumList();
            albumOpened = false;
            return;
        }
        if (fromPreview) {
            // The caller that opened this screen in preview mode sees success.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Leaving outside preview mode clears cachedPaths and reloads images before finishing;
            // no result is set, so the caller gets RESULT_CANCELED.
            MyApplication.cachedPaths.clear();
            app.reloadImages(getApplicationContext());
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 112 closes this screen and passes RESULT_OK up; any
        // other result keeps the user here.
        if (resultCode == Activity.RESULT_OK && requestCode == 112) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
