/*
 * Supplies a ViewPager with fragments from a list given at construction, one page per element, and
 * takes page titles from an optional title list.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<?> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<?> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Each element must be a Fragment, or this cast throws ClassCastException.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Delegates to FragmentPagerAdapter, which detaches the fragment rather than removing it,
        // so its instance is kept for when the page returns.
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without a title list every tab gets an empty title; with one, it must be at least as
        // long as the fragment list.
        if (titles != null) {
            return titles.get(position);
        }
        return "";
    }
}
