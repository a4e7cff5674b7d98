/*
 * Serves a fixed list of ready-made fragments and their tab titles to a ViewPager. Positions past
 * either list give null instead of throwing.
 */
package app.news.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter2 extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private ArrayList<String> titles;
    public TabPagerAdapter2(FragmentManager fm, List<Fragment> fragments
            , ArrayList<String> titles) {
        // With this behavior only the current page's fragment is moved to the resumed state; the
        // others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        if(fragments != null){
            return fragments.size();
        }
        return 0;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be fewer than fragments; the pages without one get a null title.
        if(titles != null && titles.size() > position){
            return titles.get(position);
        }
        return null;
    }


    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance each time a position is asked for; none is created
        // here.
        if(fragments != null && position < fragments.size()){
            return fragments.get(position);
        }

        return null;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
