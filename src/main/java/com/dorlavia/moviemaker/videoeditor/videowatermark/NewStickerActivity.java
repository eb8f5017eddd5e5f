/*
 * Builds a tabbed sticker picker. onCreate scans each subfolder of a hidden sticker folder on
 * external storage and flattens its files into one category of file paths. It then appends the
 * five built-in categories of drawable ids through loadStickers, so folder categories always come
 * first in stickerCategories. That list drives the pager: StickerPagerAdapter makes one
 * StickerFragment per entry and hands each the whole list plus its position, and tab titles come
 * from each entry's folder name. Going back clears the static reloadRequired flag and finishes
 * with RESULT_OK.
 */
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

public class NewStickerActivity extends AppCompatActivity {
    /**
     * Starts true and is cleared only by onBackPressed. Nothing in this class sets it back to
     * true, and since it is static it outlives this activity instance.
     */
    public static boolean reloadRequired=true;
    private int[] tabIcons;
    private ImageView back;
    private RelativeLayout toolbar;
    /**
     * Shared by onCreate, loadStickers and the pager adapter. Scanned folder categories come
     * first, then the built-in ones, and its size is the tab count.
     */
    ArrayList<TabData> stickerCategories = new ArrayList<>();

    /**
     * Public, static and not final. Its length sets how many built-in categories loadStickers
     * adds, but the switch there fills stickers only for positions 0 to 4.
     */
    public static String[] categoryNames = new String[]{
            "New", "Geometric", "Old School", "Fantacy","Others"
    };
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private StickerPagerAdapter adapter;
    /**
     * Used only as the loop counter when copying a category's file paths, and reset to 0 before
     * each category.
     */
    private int fileIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tattoo);
        this.back = (ImageView) findViewById(R.id.nav_btn_back);
        // Sticker folders on external storage, one category per subfolder
        File file = new File(Environment.getExternalStorageDirectory() + "/.STICKER/PIPSTICKER/");
        // When the folder is missing, only the built-in categories are loaded.
        if (file.exists()) {
            // listFiles returns null when the path is not a readable directory; the null check
            // covers that case as well as an empty folder.
            File[] categoryDirs = file.listFiles();
            if (categoryDirs != null && categoryDirs.length > 0) {
                for (File categoryDir : categoryDirs) {
                    // Loose files directly in the sticker folder are ignored; only subfolders
                    // become categories.
                    if (categoryDir.isDirectory()) {
                        ArrayList<String> stickerPaths = new ArrayList<>();
                        TabData tabData = new TabData();
                        // Nested subfolders are flattened, so every file at any depth inside a
                        // category folder becomes one of its stickers.
                        List<File> stickerFiles = listFilesRecursively(new File(categoryDir.getPath() + "/"));
                        // A category folder with no files at any depth is skipped and its TabData
                        // dropped, so no empty folder tab appears.
                        if (stickerFiles.size() > 0) {
                            this.fileIndex = 0;
                            // Copies each file's path in the order returned by
                            // listFilesRecursively; with three files the counter runs 0, 1, 2 and
                            // stops at 3.
                            while (this.fileIndex < stickerFiles.size()) {
                                stickerPaths.add(stickerFiles.get(this.fileIndex).getPath());
                                this.fileIndex++;
                            }
                            tabData.setFolderName(categoryDir.getName());
                            // Folder categories keep their real directory path and fill sticker
                            // paths, whereas built-in categories use "0" and fill sticker ids
                            // instead.
                            tabData.setTabPath(categoryDir.getPath());
                            tabData.setStickerPaths(stickerPaths);
                            this.stickerCategories.add(tabData);
                        }
                    }
                }
                // Each of the three branches calls loadStickers once. The five built-in categories
                // are therefore always appended after any folder categories, and the list never
                // has fewer than five entries.
                loadStickers(this.stickerCategories);
            } else {
                loadStickers(this.stickerCategories);
            }

        } else {
            loadStickers(this.stickerCategories);
        }

        this.toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps every category page alive instead of ViewPager's default of one page on each side;
        // the limit equals the category count, which is at least five.
        this.viewPager.setOffscreenPageLimit(this.stickerCategories.size());
        this.adapter = new StickerPagerAdapter(getSupportFragmentManager());
        if (this.viewPager != null) {
            this.viewPager.setAdapter(this.adapter);
        }
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs are created here from the adapter's count and page titles, so setTabIcons can only
        // run after this call.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#FF8528"));
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewStickerActivity.this.onBackPressed();
            }
        });
        // Needs the tabs created by setupWithViewPager and the tabIcons array filled in the
        // constructor.
        setTabIcons();
    }

    /**
     * Sets icons by tab position on tabs 0 to 4. getTabAt does not return null for these positions
     * because loadStickers always adds five categories. When folder categories exist, they take
     * the first positions and therefore these icons.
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
        this.tabIcons = new int[]{R.drawable.tabicon1, R.drawable.tabicon2, R.drawable.tabicon3, R.drawable.tabicon4, R.drawable.tabicon5};
    }

    /**
     * Appends one category per categoryNames entry to stickerCategories. Built-in categories carry
     * drawable resource ids instead of file paths, and "0" as their path.
     */
    public static void loadStickers(ArrayList<TabData> stickerCategories) {
            // Appends without clearing, so calling this twice on the same list adds the built-in
            // categories twice.
            for (int length = categoryNames.length, i = 0; i < length; i++) {

                ArrayList<Integer> stickerIds = new ArrayList<>();
                TabData tabData = new TabData();
                tabData.setFolderName(categoryNames[i]);
                tabData.setTabPath("0");

                // The position picks the drawable set: 20 ids for positions 0, 2, 3 and 4, and 24
                // for position 1.
                switch (i) {
                    case 0:
                        stickerIds.add(Integer.valueOf(R.drawable.emoji1));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji2));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji3));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji4));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji5));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji6));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji7));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji8));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji9));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji10));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji11));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji12));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji13));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji14));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji15));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji16));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji17));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji18));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji19));
                        stickerIds.add(Integer.valueOf(R.drawable.emoji20));
                        break;
                    case 1:
                        stickerIds.add(Integer.valueOf(R.drawable.couple_1));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_2));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_3));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_4));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_5));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_6));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_7));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_8));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_9));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_10));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_11));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_12));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_13));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_14));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_15));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_16));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_17));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_18));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_19));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_20));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_21));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_22));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_23));
                        stickerIds.add(Integer.valueOf(R.drawable.couple_24));
                        break;
                    case 2:
                        stickerIds.add(Integer.valueOf(R.drawable.mix_1));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_2));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_3));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_4));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_5));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_6));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_7));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_8));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_9));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_10));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_11));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_12));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_13));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_14));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_15));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_16));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_17));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_18));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_19));
                        stickerIds.add(Integer.valueOf(R.drawable.mix_20));
                        break;
                    case 3:
                        stickerIds.add(Integer.valueOf(R.drawable.s341));
                        stickerIds.add(Integer.valueOf(R.drawable.s342));
                        stickerIds.add(Integer.valueOf(R.drawable.s343));
                        stickerIds.add(Integer.valueOf(R.drawable.s344));
                        stickerIds.add(Integer.valueOf(R.drawable.s345));
                        stickerIds.add(Integer.valueOf(R.drawable.s346));
                        stickerIds.add(Integer.valueOf(R.drawable.s347));
                        stickerIds.add(Integer.valueOf(R.drawable.s348));
                        stickerIds.add(Integer.valueOf(R.drawable.s349));
                        stickerIds.add(Integer.valueOf(R.drawable.s350));
                        stickerIds.add(Integer.valueOf(R.drawable.s351));
                        stickerIds.add(Integer.valueOf(R.drawable.s352));
                        stickerIds.add(Integer.valueOf(R.drawable.s353));
                        stickerIds.add(Integer.valueOf(R.drawable.s354));
                        stickerIds.add(Integer.valueOf(R.drawable.s355));
                        stickerIds.add(Integer.valueOf(R.drawable.s356));
                        stickerIds.add(Integer.valueOf(R.drawable.s357));
                        stickerIds.add(Integer.valueOf(R.drawable.s358));
                        stickerIds.add(Integer.valueOf(R.drawable.s359));
                        stickerIds.add(Integer.valueOf(R.drawable.s340));
                        break;
                    case 4:
                        stickerIds.add(Integer.valueOf(R.drawable.s372));
                        stickerIds.add(Integer.valueOf(R.drawable.s373));
                        stickerIds.add(Integer.valueOf(R.drawable.s374));
                        stickerIds.add(Integer.valueOf(R.drawable.s375));
                        stickerIds.add(Integer.valueOf(R.drawable.s376));
                        stickerIds.add(Integer.valueOf(R.drawable.s377));
                        stickerIds.add(Integer.valueOf(R.drawable.s378));
                        stickerIds.add(Integer.valueOf(R.drawable.s379));
                        stickerIds.add(Integer.valueOf(R.drawable.s380));
                        stickerIds.add(Integer.valueOf(R.drawable.s381));
                        stickerIds.add(Integer.valueOf(R.drawable.s382));
                        stickerIds.add(Integer.valueOf(R.drawable.s383));
                        stickerIds.add(Integer.valueOf(R.drawable.s384));
                        stickerIds.add(Integer.valueOf(R.drawable.s385));
                        stickerIds.add(Integer.valueOf(R.drawable.s386));
                        stickerIds.add(Integer.valueOf(R.drawable.s387));
                        stickerIds.add(Integer.valueOf(R.drawable.s388));
                        stickerIds.add(Integer.valueOf(R.drawable.s389));
                        stickerIds.add(Integer.valueOf(R.drawable.s390));
                        stickerIds.add(Integer.valueOf(R.drawable.s391));
                        break;
                    // Any name past the fifth gets an empty id list, giving a tab with no
                    // stickers.
                    default:
                        break;
                }
                // Built-in categories get only ids here, never sticker paths.
                tabData.setStickerIds(stickerIds);
                stickerCategories.add(tabData);
            }
        }


    /**
     * Depth-first walk that returns plain files only; directories themselves are never added.
     * Hidden files are included. The order follows File.listFiles, which is not sorted, so sticker
     * order within a folder category can differ between devices.
     */
    private List<File> listFilesRecursively(File file) {
        ArrayList<File> files = new ArrayList<>();
        for (File child : file.listFiles()) {
            if (child.isDirectory()) {
                // A subfolder's files are inserted at the point where the subfolder appears in the
                // listing.
                files.addAll(listFilesRecursively(child));
            } else {
                files.add(child);
            }
        }
        return files;
    }

    @Override
    public void onBackPressed() {
        // Set before finish, so the static flag is already false when the activity ends through
        // this path.
        reloadRequired=false;
        // super.onBackPressed is not called; finish ends the activity
        // directly.
        setResult(RESULT_OK);
        finish();
    }
        /**
         * One page per entry in stickerCategories, read live from the enclosing activity. Changing
         * that list after setAdapter therefore also needs a data-set change notification to the
         * adapter.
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

            /**
             * FragmentPagerAdapter calls this only when no fragment exists yet for the position,
             * so these arguments are fixed when each page is first made.
             */
            @Override
            public Fragment getItem(int i) {
                Bundle bundle = new Bundle();
                // The position travels as a decimal string under "id", and the whole category list
                // under "mylist". Every page thus receives all categories plus its own index;
                // position 2 sends "2".
                bundle.putString("id", i + "");
                bundle.putSerializable("mylist", NewStickerActivity.this.stickerCategories);
                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setArguments(bundle);
                return stickerFragment;
            }

            @Override
            public int getCount() {
                // Never below five, since the built-in categories are always added.
                return NewStickerActivity.this.stickerCategories.size();
            }
        }
    }
