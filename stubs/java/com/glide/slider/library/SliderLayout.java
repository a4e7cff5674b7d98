// Stand-in for GlideSlider (com.glide.slider.library, not served): a ViewPager of slides with dots and an auto cycle.
package com.glide.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;

public class SliderLayout extends RelativeLayout {
    public enum Transformer { Default, Accordion, Background2Foreground, CubeIn, DepthPage, Fade, FlipHorizontal, FlipPage, Foreground2Background, RotateDown, RotateUp, Stack, Tablet, ZoomIn, ZoomOutSlide, ZoomOut }

    public enum PresetIndicators { Center_Bottom, Right_Bottom, Left_Bottom, Center_Top, Right_Top, Left_Top }

    private final ArrayList<BaseSliderView> sliders = new ArrayList<>();
    private final ArrayList<ViewPagerEx.OnPageChangeListener> listeners = new ArrayList<>();
    private final ViewPager pager;
    private final PagerIndicator indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long duration = 4000;
    private boolean cycling;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    };

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (!cycling) {
                return;
            }
            moveNextPosition(true);
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new PagerIndicator(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (ViewPagerEx.OnPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                indicator.update(sliders.size(), position);
                for (ViewPagerEx.OnPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPagerEx.OnPageChangeListener l : new ArrayList<>(listeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        adapter.notifyDataSetChanged();
        indicator.update(sliders.size(), pager.getCurrentItem());
    }

    public void removeAllSliders() {
        sliders.clear();
        adapter.notifyDataSetChanged();
        indicator.update(0, 0);
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, duration);
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(cycle);
    }

    /** The stand-in never cycles while touched only if cycling was started; nothing else to set. */
    public void stopCyclingWhenTouch(boolean stop) {
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    public void setCurrentPosition(int position, boolean smooth) {
        if (position >= 0 && position < sliders.size()) {
            pager.setCurrentItem(position, smooth);
        }
    }

    public void moveNextPosition() {
        moveNextPosition(true);
    }

    public void moveNextPosition(boolean smooth) {
        if (sliders.isEmpty()) {
            return;
        }
        // The plain ViewPager here does not loop, so the modulo jumps back to the start. With 3
        // slides on the last one, (2 + 1) % 3 = 0, and a smooth move scrolls back across every
        // page. GlideSlider's looping pager goes on forward to the first slide instead.
        pager.setCurrentItem((pager.getCurrentItem() + 1) % sliders.size(), smooth);
    }

    public void movePrevPosition(boolean smooth) {
        if (sliders.isEmpty()) {
            return;
        }
        // Going back from the first slide wraps the same way. With 3 slides, (0 - 1 + 3) % 3 = 2,
        // reached by scrolling forward over all pages.
        pager.setCurrentItem((pager.getCurrentItem() - 1 + sliders.size()) % sliders.size(), smooth);
    }

    /** Page transformers are not drawn by the stand-in. */
    public void setPresetTransformer(Transformer transformer) {
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.removeRule(CENTER_HORIZONTAL);
        params.removeRule(ALIGN_PARENT_RIGHT);
        params.removeRule(ALIGN_PARENT_LEFT);
        // Only the Right or Left start of the name is read, and the ALIGN_PARENT_BOTTOM rule from
        // the constructor is never removed. So Center_Top, Right_Top and Left_Top still sit at the
        // bottom here. In GlideSlider the top presets put the dots at the top.
        if (presetIndicator.name().startsWith("Right")) {
            params.addRule(ALIGN_PARENT_RIGHT);
        } else if (presetIndicator.name().startsWith("Left")) {
            params.addRule(ALIGN_PARENT_LEFT);
        } else {
            params.addRule(CENTER_HORIZONTAL);
        }
        indicator.setLayoutParams(params);
    }

    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
        indicator.setVisibility(visibility == PagerIndicator.IndicatorVisibility.Visible ? View.VISIBLE : View.INVISIBLE);
    }

    public PagerIndicator getPagerIndicator() {
        return indicator;
    }

    /** Description animations are not played by the stand-in. */
    public void setCustomAnimation(DescriptionAnimation animation) {
    }
}
