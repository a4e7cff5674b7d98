package app.news.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter2 extends p {
    private List<Fragment> fragments;
    private ArrayList<String> titles;
    public TabPagerAdapter2(FragmentManager fm, List<Fragment> fragments
            , ArrayList<String> titles) {
        super(fm, 1);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int h() {
        if(fragments != null){
            return fragments.size();
        }
        return 0;

    }

    @Override
    public CharSequence j(int position) {
        if(titles != null && titles.size() > position){
            return titles.get(position);
        }
        return null;
    }


    @Override
    public Fragment y(int position) {
        if(fragments != null && position < fragments.size()){
            return fragments.get(position);
        }

        return null;
    }



    @Override
    public void e(ViewGroup container, int position, Object object) {

    }

    @Override
    public Parcelable r() {
        return null;
    }

    @Override
    public void q(Parcelable state, ClassLoader loader) {

    }
}
