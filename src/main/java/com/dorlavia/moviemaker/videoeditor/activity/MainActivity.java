/*
 * Hosts the app's home screen. It has a two-page content pager (home and creations) driven by a
 * hand-built tab strip, and two bottom sheets: one with a grid of eighteen editing tools, one with
 * video, audio and image tabs under a banner ad. onCreate requests storage access, then initViews
 * wires the pager, tabs, sheets and exit dialog in order, since later setups read views found
 * earlier. The fragments open the sheets through showEditSheet and showCreationSheet, and a tap in
 * the tool grid reaches onItemClick with its index. Every onResume resets the shared MyApplication
 * editing state and deletes leftover temp images, and back closes an open sheet before offering
 * the exit dialog.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.dorlavia.moviemaker.videoeditor.R;
import com.dorlavia.moviemaker.videoeditor.phototovideo.AnimationActivity1;
import com.dorlavia.moviemaker.videoeditor.phototovideo.ImageSelectionActivity;
import com.dorlavia.moviemaker.videoeditor.phototovideo.model.MyApplication;
import com.dorlavia.moviemaker.videoeditor.videocollage.SelectCollageFragment;
import com.dorlavia.moviemaker.videoeditor.videojoiner.SelectVideoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdBannerLoader;
import unnamed.AudioFragment;
import unnamed.CreationFragment;
import unnamed.EditState;
import unnamed.FirstItemRecyclerAdapter;
import unnamed.HomeFragment;
import unnamed.ImageFragment;
import unnamed.ProcessUtils;
import unnamed.StorageChecker;
import unnamed.StoragePaths;
import unnamed.TabPagerAdapter;
import unnamed.ThemeType;
import unnamed.VideoFragment;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CreationFragment.Listener, HomeFragment.Listener, FirstItemRecyclerAdapter.FirstItemListener {
    ImageView firstTabIcon;
    ImageView secondTabIcon;
    TextView homeLabel;
    TextView creationLabel;
    LinearLayout homeTab;
    LinearLayout creationTab;
    CoordinatorLayout coordinatorLayout;
    private LinearLayout editBackButton;
    private LinearLayout creationBackLayout;
    private ViewPager contentPager;
    private ViewPager creationPager;
    private TabLayout creationTabs;
    private RecyclerView editItemsList;
    private FrameLayout adContainer;
    private StorageChecker storageChecker;
    private BottomSheetBehavior<View> editSheet;
    private BottomSheetBehavior<View> creationSheet;
    private CreationPagerAdapter tabAdapter;
    private MyApplication app;
    private Dialog exitDialog;
    /**
     * Both storage permissions are asked for together, although requestStoragePermission checks
     * only the write permission to decide whether to ask.
     */
    private static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private int requestCode = 102;

    /**
     * Backs the creation sheet's tabs with two parallel lists kept in step by addFragment: index i
     * of fragments is the page and index i of titles is the label TabLayout reads through
     * getPageTitle. Fragments are created up front and handed out as they are by getItem, so a
     * position past the last added fragment throws IndexOutOfBoundsException.
     */
    class CreationPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        public List<Fragment> fragments;

        public CreationPagerAdapter(FragmentManager fm) {
            super(fm);
            this.titles = new ArrayList();
            this.fragments = new ArrayList();
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default result, so the pager never treats existing pages as moved or
            // removed.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Asks for storage access under request code 1 only when write access is missing. The
        // request is asynchronous, so the rest of onCreate runs before the user answers.
        requestStoragePermission(this);
        // permitAll lifts StrictMode checks on the calling main thread, so the file deletions done
        // in initViews, onResume and the exit dialog run there without StrictMode penalties.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        this.app = MyApplication.getInstance();
        this.storageChecker = new StorageChecker(this);
        // Images are loaded into MyApplication only when StorageChecker reports that no permission
        // is needed; otherwise it issues its own request instead.
        if (this.storageChecker.needsPermission()) {
            this.storageChecker.requestPermission();
        } else {
            this.app.loadImages(getApplicationContext());
        }

        initViews();
    }

    private void initViews() {
        this.contentPager = (ViewPager) findViewById(R.id.vp_content);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        this.secondTabIcon = (ImageView) findViewById(R.id.ivsecond);
        this.firstTabIcon = (ImageView) findViewById(R.id.ivfirst);
        this.homeLabel = (TextView) findViewById(R.id.thome);
        this.creationLabel = (TextView) findViewById(R.id.tcreation);
        this.homeTab = (LinearLayout) findViewById(R.id.homemain);
        this.creationTab = (LinearLayout) findViewById(R.id.maincreation);
        ProcessUtils.configure(ProcessUtils.defaultSettings);
        // Call order matters: the pager listener comes before its adapter, and both sheet setups
        // search inside coordinatorLayout, which must already be found above.
        initContentPager();
        setupBottomTabs();
        setupEditSheet();
        setupCreationSheet();
        // Each creation of this screen clears the VideoEditor/TMPIMG folder on external storage,
        // including the folder itself.
        String temppath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
        deleteRecursively(new File(temppath));
        setupExitDialog();
    }

    private void initContentPager() {
        this.contentPager.addOnPageChangeListener(this);
    }

    public void setupEditSheet() {
        View sheetView = this.coordinatorLayout.findViewById(R.id.bottom_sheet);
        this.editBackButton = (LinearLayout) sheetView.findViewById(R.id.btn_back);
        this.editItemsList = (RecyclerView) sheetView.findViewById(R.id.gridEditItem);
        // Three columns lay the eighteen tools out as six rows. The adapter receives three lists
        // that must stay equal in length and order, since index i of each describes one tile and
        // that same index reaches onItemClick.
        this.editItemsList.setLayoutManager(new GridLayoutManager(this, 3));
        FirstItemRecyclerAdapter adapter = new FirstItemRecyclerAdapter(this, getEditLabels(), getEditIcons(), getCircleColors(), this);
        this.editItemsList.setAdapter(adapter);
        this.editSheet = BottomSheetBehavior.from(sheetView);
        this.editSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        this.editBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.editSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Both focus listeners expand the sheet whenever focus changes in either direction,
        // because hasFocus is not checked.
        this.editBackButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MainActivity.this.editSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        this.editItemsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MainActivity.this.editSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (this.editSheet != null) {
            this.editSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 500);
                            return;
                        default:
                            return;
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
        }
        // Collapsed again after the callback is installed, so the sheet starts closed.
        this.editSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void setupCreationSheet() {
        View sheetView = this.coordinatorLayout.findViewById(R.id.bottom_sheet1);

        this.adContainer = (FrameLayout) sheetView.findViewById(R.id.adMobView);
        this.creationPager = (ViewPager) sheetView.findViewById(R.id.vp_creation);
        // btn_back is looked up inside this sheet's view, so it resolves to this sheet's back
        // button and not to the edit sheet's button with the same id.
        this.creationBackLayout = (LinearLayout) sheetView.findViewById(R.id.btn_back);
        this.creationTabs = (TabLayout) sheetView.findViewById(R.id.tabs);
        this.creationTabs.setSelectedTabIndicatorColor(Color.parseColor("#F76853"));
        AdBannerLoader.loadBannerAd(this, adContainer);
        this.tabAdapter = new CreationPagerAdapter(getSupportFragmentManager());
        this.tabAdapter.addFragment(new VideoFragment(), "Video");
        this.tabAdapter.addFragment(new AudioFragment(), "Audio");
        this.tabAdapter.addFragment(new ImageFragment(), "Image");
        this.creationPager.setAdapter(this.tabAdapter);
        // With exactly three pages, a limit of 3 keeps every tab's fragment alive while swiping
        // between them.
        this.creationPager.setOffscreenPageLimit(3);
        // Builds one tab per page and labels it from getPageTitle, so tab order follows the
        // addFragment calls above.
        this.creationTabs.setupWithViewPager(this.creationPager);
        this.creationSheet = BottomSheetBehavior.from(sheetView);
        this.creationSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        this.creationBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.creationSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        this.creationBackLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MainActivity.this.creationSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (this.creationSheet != null) {
            this.creationSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 500);
                            return;
                        default:
                            return;
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });
        }
        this.creationSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void setupBottomTabs() {
        ArrayList<Fragment> fragments = new ArrayList();
        fragments.add(new HomeFragment());
        fragments.add(new CreationFragment());
        this.contentPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        // With two pages, a limit of 2 keeps both home and creations fragments alive.
        this.contentPager.setOffscreenPageLimit(2);
        this.contentPager.setCurrentItem(0);
        // The pager starts on page 0, so the home icon starts selected; label colours and sizes
        // change only once onPageSelected runs.
        this.firstTabIcon.setSelected(true);
        this.secondTabIcon.setSelected(false);
        this.homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onPageSelected is called directly because ViewPager fires its listener only when
                // the page actually changes. This way tapping the current tab still restyles it,
                // and a real switch is styled twice with the same result.
                if (MainActivity.this.contentPager.getCurrentItem() != 0) {
                    MainActivity.this.contentPager.setCurrentItem(0);
                }
                MainActivity.this.onPageSelected(0);
            }
        });
        this.creationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.this.contentPager.getCurrentItem() != 1) {
                    MainActivity.this.contentPager.setCurrentItem(1);
                }
                MainActivity.this.onPageSelected(1);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 highlights home and 1 highlights creations. The selected side gets the sel4
        // image, textcolor1 and 18sp text; the other side gets the trans image, textblue and 14sp.
        // Any other position changes nothing.
        switch (position) {
            case 0:
                this.firstTabIcon.setSelected(true);
                this.secondTabIcon.setSelected(false);
                this.firstTabIcon.setImageResource(R.drawable.sel4);
                this.secondTabIcon.setImageResource(R.drawable.trans);
                this.homeLabel.setTextColor(getResources().getColor(R.color.textcolor1));
                this.creationLabel.setTextColor(getResources().getColor(R.color.textblue));
                this.homeLabel.setTextSize(18.0f);
                this.creationLabel.setTextSize(14.0f);
                return;
            case 1:
                this.firstTabIcon.setImageResource(R.drawable.trans);
                this.secondTabIcon.setImageResource(R.drawable.sel4);
                this.firstTabIcon.setSelected(false);
                this.secondTabIcon.setSelected(true);
                this.homeLabel.setTextColor(getResources().getColor(R.color.textblue));
                this.creationLabel.setTextColor(getResources().getColor(R.color.textcolor1));
                this.homeLabel.setTextSize(14.0f);
                this.creationLabel.setTextSize(18.0f);
                return;
            default:
                return;
        }
    }

    @Override
    public void showCreationSheet() {
        this.creationSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Resets the shared MyApplication state every time this screen returns, so the next editing
     * flow starts with no selection. Index fields use -1 for none, secondsPerPhoto goes back to 2.0
     * and the transition mode to Shuffle.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The selection list is cleared in place, so holders of the same list see it empty, while
        // itemList below is replaced with a new list.
        this.app.getSelectedItems().clear();
        this.app.busy = false;
        this.app.finished = false;
        this.app.setCallback(null);
        this.app.pending = false;
        this.app.selectedIndex = -1;
        this.app.hasSelection = false;
        this.app.currentAudio = null;
        this.app.secondsPerPhoto = 2.0f;
        this.app.transitionMode = ThemeType.Shuffle;
        this.app.selectedFrameResId = -1;
        this.app.projectName = "";
        this.app.projectPath = "";
        this.app.itemList = new ArrayList();
        this.app.modified = false;
        this.app.count = 0;
        this.app.offset = 0;
        this.app.mode = EditState.Mode.NONE;
        // The static filter flag on AnimationActivity1 is reset along with the shared state, so a
        // later flow does not inherit it.
        AnimationActivity1.filterApplied = false;
        deleteTempImages();
    }

    /**
     * Walks StoragePaths.tempDir from the last entry to the first. It removes only files over 1024
     * bytes whose path contains .jpg, .png or .jpeg. For example, a 3000-byte frame.png is deleted
     * while a 600-byte frame.png is logged and kept. A null listing prints Empty Folder instead.
     */
    private void deleteTempImages() {
        File tempImageDir = StoragePaths.tempDir;
        if (tempImageDir.exists()) {
            File[] files = tempImageDir.listFiles();
            if (files != null) {
                for (int i = files.length - 1; i >= 0; i--) {
                    String str = files[i].toString();
                    File file = new File(str);
                    Log.d(new StringBuilder(String.valueOf(file.length())).toString(), new StringBuilder().append(file.length()).toString());
                    if (file.length() > 1024) {
                        // This is a substring match on the whole path, not an extension check, so
                        // a name such as clip.jpg.tmp also qualifies.
                        if (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg")) {
                            file.delete();
                        }
                    } else {
                        Log.i("Invalid Video", "Delete Video");
                    }
                    System.out.println(str);
                }
                return;
            }
            System.out.println("Empty Folder");
        }
    }

    /**
     * Index order matters: onItemClick sends 5, 9 and 10 to dedicated screens, which are Collage
     * Video, Merge Video and Image To Video in this list.
     */
    ArrayList<String> getEditLabels() {
        ArrayList<String> editlabel = new ArrayList();
        editlabel.add(" Video \n Trim");
        editlabel.add(" Motion  \n Video");
        editlabel.add("Audio Video \n Mixer");
        editlabel.add("Reverse \n Video");
        editlabel.add("Video To \n Mp3");
        editlabel.add("Collage \n Video");
        editlabel.add("Watermark \n Video");
        editlabel.add("Crop \n Video");
        editlabel.add("Convert \n Video");
        editlabel.add("Merge \n Video");
        editlabel.add("Image To \n Video");
        editlabel.add("Mirror \n Video");
        editlabel.add(" Video \n Mute");
        editlabel.add("Video \n Gif");
        editlabel.add("Video \n Compress");
        editlabel.add("Video \n to Images");
        editlabel.add("Video \n Filter");
        editlabel.add("Video \n Splitter");
        return editlabel;
    }

    /**
     * Must hold exactly one icon per label, in the same order as getEditLabels.
     */
    ArrayList<Integer> getEditIcons() {
        ArrayList<Integer> editicon = new ArrayList();
        editicon.add(Integer.valueOf(R.drawable.videocutter));
        editicon.add(Integer.valueOf(R.drawable.motionvideo));
        editicon.add(Integer.valueOf(R.drawable.audiovideomixer));
        editicon.add(Integer.valueOf(R.drawable.videoreverse));
        editicon.add(Integer.valueOf(R.drawable.videotomp3));
        editicon.add(Integer.valueOf(R.drawable.videocollage));
        editicon.add(Integer.valueOf(R.drawable.videowatermark));
        editicon.add(Integer.valueOf(R.drawable.videocropper));
        editicon.add(Integer.valueOf(R.drawable.videoconverter));
        editicon.add(Integer.valueOf(R.drawable.videojoiner));
        editicon.add(Integer.valueOf(R.drawable.videotoimage));
        editicon.add(Integer.valueOf(R.drawable.videomirror));
        editicon.add(Integer.valueOf(R.drawable.videomute));
        editicon.add(Integer.valueOf(R.drawable.videotogif));
        editicon.add(Integer.valueOf(R.drawable.videorotate));
        editicon.add(Integer.valueOf(R.drawable.videotoimages));
        editicon.add(Integer.valueOf(R.drawable.videofilter));
        editicon.add(Integer.valueOf(R.drawable.videosplitter));
        return editicon;
    }

    /**
     * Six colour backgrounds repeated three times, one per tile: tile i uses circle_color((i mod
     * 6) + 1), so tile 7 gets circle_color2.
     */
    ArrayList<Integer> getCircleColors() {
        ArrayList<Integer> circle = new ArrayList();
        circle.add(Integer.valueOf(R.drawable.circle_color1));
        circle.add(Integer.valueOf(R.drawable.circle_color2));
        circle.add(Integer.valueOf(R.drawable.circle_color3));
        circle.add(Integer.valueOf(R.drawable.circle_color4));
        circle.add(Integer.valueOf(R.drawable.circle_color5));
        circle.add(Integer.valueOf(R.drawable.circle_color6));
        circle.add(Integer.valueOf(R.drawable.circle_color1));
        circle.add(Integer.valueOf(R.drawable.circle_color2));
        circle.add(Integer.valueOf(R.drawable.circle_color3));
        circle.add(Integer.valueOf(R.drawable.circle_color4));
        circle.add(Integer.valueOf(R.drawable.circle_color5));
        circle.add(Integer.valueOf(R.drawable.circle_color6));
        circle.add(Integer.valueOf(R.drawable.circle_color1));
        circle.add(Integer.valueOf(R.drawable.circle_color2));
        circle.add(Integer.valueOf(R.drawable.circle_color3));
        circle.add(Integer.valueOf(R.drawable.circle_color4));
        circle.add(Integer.valueOf(R.drawable.circle_color5));
        circle.add(Integer.valueOf(R.drawable.circle_color6));
        return circle;
    }

    @Override
    public void showEditSheet() {
        this.editSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Routes a tapped tool by its grid index. 5 opens collage selection, 9 opens video selection,
     * 10 opens image selection, and every other index opens VideoListActivity. Each target
     * receives the index under the position extra.
     */
    @Override
    public void onItemClick(int position) {
        if (position == 5) {
            Intent intent = new Intent(this, SelectCollageFragment.class);
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (position == 9) {
            Intent intent = new Intent(this, SelectVideoFragment.class);
            intent.putExtra("position", position);
            startActivity(intent);
        } else if (position == 10) {
            Intent intent = new Intent(this, ImageSelectionActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, VideoListActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Precedence: an expanded edit sheet closes first, then an expanded creations sheet. Only
        // with both collapsed does back show the exit dialog instead of leaving.
        if (this.editSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.editSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (this.creationSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.creationSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            this.exitDialog.show();
        }
    }

    /**
     * Fullscreen translucent dialog.
     */
    private void setupExitDialog() {
        this.exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.exitDialog.setContentView(R.layout.dailog_exit);
        // Stretches the dialog window over the whole screen in both directions.
        this.exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only a back-key release reaches the dialog's own handling; every other key
                // event is consumed here.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                return true;
            }
        });
        TextView sendFeedback = (TextView) this.exitDialog.findViewById(R.id.send_feedback);
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds this app's store page link from its own package name. On a device with
                // nothing able to open the link, the user gets a toast instead of a crash.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    MainActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        ((TextView) this.exitDialog.findViewById(R.id.tv_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes clears the temp folder, then closes both the dialog and the activity.
                String temppath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
                File file = new File(temppath);
                deleteRecursively(file);
                MainActivity.this.exitDialog.dismiss();
                MainActivity.this.finish();
            }
        });
        ((TextView) this.exitDialog.findViewById(R.id.tv_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No also clears the temp folder but keeps the activity open.
                String temppath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoEditor/TMPIMG/";
                File file = new File(temppath);
                deleteRecursively(file);
                MainActivity.this.exitDialog.dismiss();
            }
        });

    }

    /**
     * Static so any activity can use it. It checks only the write permission and, if that is
     * missing, asks for both under request code 1.
     */
    public static void requestStoragePermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    /**
     * Removes a directory tree depth first: files are deleted directly, subdirectories are emptied
     * through recursion, and the directory itself goes last, because File.delete fails on a
     * non-empty directory. A path that is not a directory, including one that does not exist, is
     * left alone. If list returns null, the loop is skipped and only the final delete is tried.
     */
    private void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    File temp = new File(dir, children[i]);
                    if (temp.isDirectory()) {
                        deleteRecursively(temp);
                        temp.delete();
                    } else {
                        temp.delete();
                    }
                }
            }
            dir.delete();
        }
    }
}
