/*
 * Shows a five-page swipeable introduction, then takes the user to MainActivity once storage
 * access is settled. The pager adapter inflates one layout per page from introLayouts, and the
 * page-change listener restyles the next button and hides skip on the final page. The skip button,
 * and the next button on the last page, both lead into requestStoragePermissions on API 23 and up.
 * The result comes back through onRequestPermissionsResult, which either calls goToMainActivity or
 * closes the screen. goToMainActivity clears the first-launch flag before leaving.
 */
package com.dorlavia.moviemaker.videoeditor.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorlavia.moviemaker.videoeditor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FirstLaunchPreferences;

public class IntroActivity extends AppCompatActivity {
    public ViewPager viewPager;
    public ImageView skipButton;
    public Button nextButton;
    public int[] introLayouts;
    private int requestCode = 102;
    /**
     * Holds the first-launch flag; goToMainActivity sets it to false before opening the main
     * screen.
     */
    private FirstLaunchPreferences introState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        introState = new FirstLaunchPreferences(this);

        setContentView(R.layout.activity_intro);
        viewPager = findViewById(R.id.view_pager);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);
        // Array order is the swipe order. getCount, the last-page check in the listener and the
        // next button's bound all use its length of 5.
        introLayouts = new int[]{
                R.layout.intro_1, R.layout.intro_2, R.layout.intro_3, R.layout.intro_4, R.layout.intro_5};
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter();
        viewPager.setAdapter(introPagerAdapter);
        // Keeps the button styling in step when the user swipes, not only when paging happens
        // through the next button.
        viewPager.addOnPageChangeListener(this.pageChangeListener);

        // The skip button ends the intro early through the same permission step as finishing the
        // last page. Below API 23 the click opens the main screen directly.
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    goToMainActivity();
                }
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index of the page after the current one. On the last page (index 4) this yields
                // 5, which is not below introLayouts.length, so the intro ends instead of paging.
                int nextItem = getItemAfter(1);
                if (nextItem < introLayouts.length) {
                    viewPager.setCurrentItem(nextItem);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    goToMainActivity();
                }
            }
        });
    }

    /**
     * Offsets the pager's current index by diff with no bounds check; callers compare the result
     * against introLayouts.length themselves.
     */
    public int getItemAfter(int diff) {
        return this.viewPager.getCurrentItem() + diff;
    }

    public void goToMainActivity() {
        introState.setFirstTimeLaunch(false);
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the intro from the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

            // Called when the pages are being scrolled.
        }

        @Override
        public void onPageSelected(int position) {
            // Called when the new page is selected.
            if (position == introLayouts.length - 1) {
                // On the last page the next button shows the start image and skip disappears,
                // matching the next button's switch to the permission step there; every earlier
                // page restores both.
                nextButton.setBackground(getResources().getDrawable(R.mipmap.intro_start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setBackground(getResources().getDrawable(R.mipmap.intro_next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // Called when the scroll state changes.
        }
    };


    public class IntroPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return introLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates with attachToRoot false and then adds the view itself, so the returned view
            // is both the page and the key that isViewFromObject compares by identity and
            // destroyItem later removes.
            inflater = (LayoutInflater) IntroActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(introLayouts[position], container, false);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Collects the storage permissions not yet granted and asks for them under request code 111,
     * which onRequestPermissionsResult filters on. When none are missing it opens the main screen
     * at once. Below API 23 the body is skipped entirely, which is why both callers branch to
     * goToMainActivity themselves on older devices.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList();
            List<String> permissionsList = new ArrayList();
            // The returned flag only decides whether a readable label goes into permissionsNeeded;
            // the actual request is built from permissionsList.
            if (!addIfPermissionMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Write Storage");
            }
            if (!addIfPermissionMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Read Storage");
            }
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 111);
                return;
            }
            // Everything is already granted
            goToMainActivity();
        }
    }

    /**
     * Returns true when the permission is already granted or the API is below 23. Otherwise it
     * adds the permission to the list and returns whether a rationale should be shown.
     */
    private boolean addIfPermissionMissing(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        permissionsList.add(permission);
        if (!shouldShowRequestPermissionRationale(permission)) {
            return false;
        }
        return true;
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request from requestStoragePermissions uses 111; any other code goes to
        // the default handling.
        if (requestCode != 111) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Both entries start as granted. A permission absent from the result,
        // because it was already granted and not requested, therefore counts as granted. Empty
        // result arrays also leave both granted.
        Map<String, Integer> perms = new HashMap();
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, Integer.valueOf(PackageManager.PERMISSION_GRANTED));
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, Integer.valueOf(PackageManager.PERMISSION_GRANTED));
        // permissions and grantResults are read pairwise by index, overwriting the granted
        // defaults only for what was actually requested.
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], Integer.valueOf(grantResults[i]));
            Toast.makeText(this, "granted", Toast.LENGTH_SHORT).show();
        }
        // Example: write was granted earlier and not requested, read is denied now. The map then
        // holds write granted and read denied, so this check fails.
        if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE).intValue() == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE).intValue() == PackageManager.PERMISSION_GRANTED) {
            goToMainActivity();
            return;
        }
        // When either permission is refused, the user gets a long toast and the intro closes
        // without reaching MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
