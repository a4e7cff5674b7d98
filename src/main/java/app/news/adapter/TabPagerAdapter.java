package app.news.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * The ViewPager2 adapter of the TV/radio tabs: it pages over the host's own fragment list, which
 * the host also changes in place, so each page is identified by its fragment.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    private final ArrayList<Fragment> fragments;

    public TabPagerAdapter(@NonNull Fragment host, ArrayList<Fragment> fragments) {
        super(host);
        this.fragments = fragments;
    }

    /** Appends a tab page; the title is shown by the host's tab layout. */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        notifyItemInserted(fragments.size() - 1);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Fragment fragment : fragments) {
            if (System.identityHashCode(fragment) == itemId) {
                return true;
            }
        }
        return false;
    }
}
