package unnamed;

import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a caller-supplied fragment list, kept by reference.
 */
public class TabPagerAdapter extends BaseFragmentPagerAdapter {

    private List<?> fragments;
    private List<String> titles;

    public TabPagerAdapter(PagerFragmentManager fm, List<?> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public BaseFragment getItem(int position) {
        // Each element must be a BaseFragment, or this cast throws ClassCastException.
        return (BaseFragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles is null, every tab gets an empty title.
        if (titles != null) {
            return titles.get(position);
        }
        return "";
    }
}
