package com.dorlavia.moviemaker.videoeditor.videowatermark;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorlavia.moviemaker.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.StickerFragment;
import unnamed.TabData;

/**
 * Sticker picker with one tab per category. Categories found in sticker subfolders on external
 * storage come first, then the five built-in drawable categories, so the list always holds at
 * least five entries.
 */
public class NewStickerActivity extends AppCompatActivity {
    /**
     * Cleared when the user leaves through back; nothing in this class sets it back to true.
     */
    public static boolean reloadRequired=true;
    private int[] tabIcons;
    private ImageView back;
    private RelativeLayout toolbar;
    /**
     * Shared by every page: each fragment receives this whole list, so its order is the tab order.
     */
    ArrayList<TabData> stickerCategories = new ArrayList<>();

    /**
     * Built-in category names; loadStickers picks drawables by position in this array, so its
     * order must match that switch.
     */
    public static String[] categoryNames = new String[]{
            "New", "Geometric", "Old School", "Fantacy","Others"
    };
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private StickerPagerAdapter adapter;
    private int fileIndex;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tattoo);
        this.back = (ImageView) findViewById(R.id.nav_btn_back);
        // Sticker folders on external storage, one category per subfolder
        File file = new File(Environment.getExternalStorageDirectory() + "/.STICKER/PIPSTICKER/");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            // listFiles returns null when the path is not a readable directory; an empty or
            // unreadable folder leaves only the built-in stickers.
            if (listFiles != null && listFiles.length > 0) {
                for (File file2 : listFiles) {
                    if (file2.isDirectory()) {
                        // Every file under the subfolder, at any depth, becomes a sticker path; no
                        // filter by file type is applied.
                        ArrayList<String> arrayList = new ArrayList<>();
                        TabData tabData = new TabData();
                        List<File> listFilesRecursively = listFilesRecursively(new File(file2.getPath() + "/"));
                        // A subfolder with no files yields no tab.
                        if (listFilesRecursively.size() > 0) {
                            // fileIndex is only a loop counter and restarts for every subfolder.
                            this.fileIndex = 0;
                            while (this.fileIndex < listFilesRecursively.size()) {
                                arrayList.add(listFilesRecursively.get(this.fileIndex).getPath());
                                this.fileIndex++;
                            }
                            tabData.setFolderName(file2.getName());
                            tabData.setTabPath(file2.getPath());
                            tabData.setStickerPaths(arrayList);
                            this.stickerCategories.add(tabData);
                        }
                    }
                }
                // loadStickers runs on every branch, so the built-in categories are always
                // appended after any folder categories.
                loadStickers(this.stickerCategories);
            } else {
                loadStickers(this.stickerCategories);
            }

        } else {
            loadStickers(this.stickerCategories);
        }

        this.toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps every page's fragment alive, so switching tabs never rebuilds a sticker page.
        this.viewPager.setOffscreenPageLimit(this.stickerCategories.size());
        this.adapter = new StickerPagerAdapter(getSupportFragmentManager());
        if (this.viewPager != null) {
            this.viewPager.setAdapter(this.adapter);
        }
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Unselected tab text is black, the selected tab's text is orange.
        this.tabLayout.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#FF8528"));
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewStickerActivity.this.onBackPressed();
            }
        });
        // Needs the tabs to exist, so it must run after setupWithViewPager.
        setTabIcons();
    }

    /**
     * Assigns icons by tab position to the first five tabs only. getTabAt returns null past the
     * last tab, so this relies on at least five categories, which loadStickers provides. When
     * folder categories exist they take these five icons and the built-in tabs shift right.
     */
    private void setTabIcons() {
        this.tabLayout.getTabAt(0).setIcon(this.tabIcons[0]);
        this.tabLayout.getTabAt(1).setIcon(this.tabIcons[1]);
        this.tabLayout.getTabAt(2).setIcon(this.tabIcons[2]);
        this.tabLayout.getTabAt(3).setIcon(this.tabIcons[3]);
        this.tabLayout.getTabAt(4).setIcon(this.tabIcons[4]);
    }

    /**
     * Filled here, before onCreate runs, because setTabIcons reads this array.
     */
    public NewStickerActivity() {
        int[] iArr = new int[]{R.drawable.tabicon1, R.drawable.tabicon2, R.drawable.tabicon3, R.drawable.tabicon4, R.drawable.tabicon5};
        this.tabIcons = iArr;
    }

    /**
     * Appends one category per categoryNames entry to stickerCategories. Built-in categories carry
     * drawable resource ids instead of file paths, and "0" as their path.
     */
    public static void loadStickers(ArrayList<TabData> stickerCategories) {
            for (int length = categoryNames.length, i = 0; i < length; i++) {

                ArrayList<Integer> arrayList = new ArrayList<>();
                TabData tabData = new TabData();
                tabData.setFolderName(categoryNames[i]);
                tabData.setTabPath(String.valueOf("0"));

                // Cases follow categoryNames order; a name added beyond the last case gets an
                // empty sticker list through default.
                switch (i) {
                    case 0:
                        arrayList.add(Integer.valueOf(R.drawable.emoji1));
                        arrayList.add(Integer.valueOf(R.drawable.emoji2));
                        arrayList.add(Integer.valueOf(R.drawable.emoji3));
                        arrayList.add(Integer.valueOf(R.drawable.emoji4));
                        arrayList.add(Integer.valueOf(R.drawable.emoji5));
                        arrayList.add(Integer.valueOf(R.drawable.emoji6));
                        arrayList.add(Integer.valueOf(R.drawable.emoji7));
                        arrayList.add(Integer.valueOf(R.drawable.emoji8));
                        arrayList.add(Integer.valueOf(R.drawable.emoji9));
                        arrayList.add(Integer.valueOf(R.drawable.emoji10));
                        arrayList.add(Integer.valueOf(R.drawable.emoji11));
                        arrayList.add(Integer.valueOf(R.drawable.emoji12));
                        arrayList.add(Integer.valueOf(R.drawable.emoji13));
                        arrayList.add(Integer.valueOf(R.drawable.emoji14));
                        arrayList.add(Integer.valueOf(R.drawable.emoji15));
                        arrayList.add(Integer.valueOf(R.drawable.emoji16));
                        arrayList.add(Integer.valueOf(R.drawable.emoji17));
                        arrayList.add(Integer.valueOf(R.drawable.emoji18));
                        arrayList.add(Integer.valueOf(R.drawable.emoji19));
                        arrayList.add(Integer.valueOf(R.drawable.emoji20));
                        break;
                    case 1:
                        arrayList.add(Integer.valueOf(R.drawable.couple_1));
                        arrayList.add(Integer.valueOf(R.drawable.couple_2));
                        arrayList.add(Integer.valueOf(R.drawable.couple_3));
                        arrayList.add(Integer.valueOf(R.drawable.couple_4));
                        arrayList.add(Integer.valueOf(R.drawable.couple_5));
                        arrayList.add(Integer.valueOf(R.drawable.couple_6));
                        arrayList.add(Integer.valueOf(R.drawable.couple_7));
                        arrayList.add(Integer.valueOf(R.drawable.couple_8));
                        arrayList.add(Integer.valueOf(R.drawable.couple_9));
                        arrayList.add(Integer.valueOf(R.drawable.couple_10));
                        arrayList.add(Integer.valueOf(R.drawable.couple_11));
                        arrayList.add(Integer.valueOf(R.drawable.couple_12));
                        arrayList.add(Integer.valueOf(R.drawable.couple_13));
                        arrayList.add(Integer.valueOf(R.drawable.couple_14));
                        arrayList.add(Integer.valueOf(R.drawable.couple_15));
                        arrayList.add(Integer.valueOf(R.drawable.couple_16));
                        arrayList.add(Integer.valueOf(R.drawable.couple_17));
                        arrayList.add(Integer.valueOf(R.drawable.couple_18));
                        arrayList.add(Integer.valueOf(R.drawable.couple_19));
                        arrayList.add(Integer.valueOf(R.drawable.couple_20));
                        arrayList.add(Integer.valueOf(R.drawable.couple_21));
                        arrayList.add(Integer.valueOf(R.drawable.couple_22));
                        arrayList.add(Integer.valueOf(R.drawable.couple_23));
                        arrayList.add(Integer.valueOf(R.drawable.couple_24));
                        break;
                    case 2:
                        arrayList.add(Integer.valueOf(R.drawable.mix_1));
                        arrayList.add(Integer.valueOf(R.drawable.mix_2));
                        arrayList.add(Integer.valueOf(R.drawable.mix_3));
                        arrayList.add(Integer.valueOf(R.drawable.mix_4));
                        arrayList.add(Integer.valueOf(R.drawable.mix_5));
                        arrayList.add(Integer.valueOf(R.drawable.mix_6));
                        arrayList.add(Integer.valueOf(R.drawable.mix_7));
                        arrayList.add(Integer.valueOf(R.drawable.mix_8));
                        arrayList.add(Integer.valueOf(R.drawable.mix_9));
                        arrayList.add(Integer.valueOf(R.drawable.mix_10));
                        arrayList.add(Integer.valueOf(R.drawable.mix_11));
                        arrayList.add(Integer.valueOf(R.drawable.mix_12));
                        arrayList.add(Integer.valueOf(R.drawable.mix_13));
                        arrayList.add(Integer.valueOf(R.drawable.mix_14));
                        arrayList.add(Integer.valueOf(R.drawable.mix_15));
                        arrayList.add(Integer.valueOf(R.drawable.mix_16));
                        arrayList.add(Integer.valueOf(R.drawable.mix_17));
                        arrayList.add(Integer.valueOf(R.drawable.mix_18));
                        arrayList.add(Integer.valueOf(R.drawable.mix_19));
                        arrayList.add(Integer.valueOf(R.drawable.mix_20));
                        break;
                    case 3:
                        arrayList.add(Integer.valueOf(R.drawable.s341));
                        arrayList.add(Integer.valueOf(R.drawable.s342));
                        arrayList.add(Integer.valueOf(R.drawable.s343));
                        arrayList.add(Integer.valueOf(R.drawable.s344));
                        arrayList.add(Integer.valueOf(R.drawable.s345));
                        arrayList.add(Integer.valueOf(R.drawable.s346));
                        arrayList.add(Integer.valueOf(R.drawable.s347));
                        arrayList.add(Integer.valueOf(R.drawable.s348));
                        arrayList.add(Integer.valueOf(R.drawable.s349));
                        arrayList.add(Integer.valueOf(R.drawable.s350));
                        arrayList.add(Integer.valueOf(R.drawable.s351));
                        arrayList.add(Integer.valueOf(R.drawable.s352));
                        arrayList.add(Integer.valueOf(R.drawable.s353));
                        arrayList.add(Integer.valueOf(R.drawable.s354));
                        arrayList.add(Integer.valueOf(R.drawable.s355));
                        arrayList.add(Integer.valueOf(R.drawable.s356));
                        arrayList.add(Integer.valueOf(R.drawable.s357));
                        arrayList.add(Integer.valueOf(R.drawable.s358));
                        arrayList.add(Integer.valueOf(R.drawable.s359));
                        // s340 is appended after s359, so it is the last id in this list.
                        arrayList.add(Integer.valueOf(R.drawable.s340));
                        break;
                    case 4:
                        arrayList.add(Integer.valueOf(R.drawable.s372));
                        arrayList.add(Integer.valueOf(R.drawable.s373));
                        arrayList.add(Integer.valueOf(R.drawable.s374));
                        arrayList.add(Integer.valueOf(R.drawable.s375));
                        arrayList.add(Integer.valueOf(R.drawable.s376));
                        arrayList.add(Integer.valueOf(R.drawable.s377));
                        arrayList.add(Integer.valueOf(R.drawable.s378));
                        arrayList.add(Integer.valueOf(R.drawable.s379));
                        arrayList.add(Integer.valueOf(R.drawable.s380));
                        arrayList.add(Integer.valueOf(R.drawable.s381));
                        arrayList.add(Integer.valueOf(R.drawable.s382));
                        arrayList.add(Integer.valueOf(R.drawable.s383));
                        arrayList.add(Integer.valueOf(R.drawable.s384));
                        arrayList.add(Integer.valueOf(R.drawable.s385));
                        arrayList.add(Integer.valueOf(R.drawable.s386));
                        arrayList.add(Integer.valueOf(R.drawable.s387));
                        arrayList.add(Integer.valueOf(R.drawable.s388));
                        arrayList.add(Integer.valueOf(R.drawable.s389));
                        arrayList.add(Integer.valueOf(R.drawable.s390));
                        arrayList.add(Integer.valueOf(R.drawable.s391));
                        break;
                    default:
                        break;
                }
                tabData.setStickerIds(arrayList);
                stickerCategories.add(tabData);
            }
        }


    /**
     * Depth-first flattening: directories are descended into and only plain files are returned, in
     * listFiles order, which is not sorted.
     */
    private List<File> listFilesRecursively(File file) {
        ArrayList<File> arrayList = new ArrayList<>();
        for (File file2 : file.listFiles()) {
            if (file2.isDirectory()) {
                arrayList.addAll(listFilesRecursively(file2));
            } else {
                arrayList.add(file2);
            }
        }
        return arrayList;
    }

    @Override
    public void onBackPressed() {
        // Cleared before finishing so the caller sees false when it resumes.
        reloadRequired=false;
        // -1 is Activity.RESULT_OK. super.onBackPressed is not called; finish ends the activity
        // directly.
        setResult(-1);
        finish();
    }
        /**
         * Builds a fresh StickerFragment for each position; the page count follows
         * stickerCategories.
         */
        class StickerPagerAdapter extends FragmentPagerAdapter {
            private final List<Fragment> fragments = new ArrayList<>();
            private final List<String> titles = new ArrayList<>();

            @Override
            public CharSequence getPageTitle(int i) {
                // Folder categories come first, so each tab takes its own category's name; the
                // built-in ones carry the names of categoryNames.
                return NewStickerActivity.this.stickerCategories.get(i).folderName;
            }

            public StickerPagerAdapter(FragmentManager fragmentManager) {
                super(fragmentManager);
            }

            @Override
            public Fragment getItem(int i) {
                // The fragment gets its position as a decimal string under "id" and the full
                // category list under "mylist". When the bundle is parceled, as when state is
                // saved, every TabData must be serializable.
                Bundle bundle = new Bundle();
                bundle.putString("id", i + "");
                bundle.putSerializable("mylist", NewStickerActivity.this.stickerCategories);
                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setArguments(bundle);
                return stickerFragment;
            }

            @Override
            public int getCount() {
                return NewStickerActivity.this.stickerCategories.size();
            }
        }
    }
