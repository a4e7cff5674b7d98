// Stand-in for GlideSlider (com.glide.slider.library, not served): only the page-change listener type.
package com.glide.slider.library.tricks;

public class ViewPagerEx {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
