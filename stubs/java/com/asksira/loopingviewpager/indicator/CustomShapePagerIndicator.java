// Stand-in for LoopingViewPager's CustomShapePagerIndicator (not served here): a row of dots with a highlighter that follows the pager.
package com.asksira.loopingviewpager.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function1;

public class CustomShapePagerIndicator extends FrameLayout {
    private final LinearLayout unselectedContainer;
    private Function1<? super FrameLayout, ? extends View> highlighterViewDelegate;
    private Function1<? super LinearLayout, ? extends View> unselectedViewDelegate;
    private View highlighter;
    private int count;
    private int spacing = 12;

    public CustomShapePagerIndicator(Context context) { this(context, null); }

    public CustomShapePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        unselectedContainer = new LinearLayout(context);
        unselectedContainer.setOrientation(LinearLayout.HORIZONTAL);
        unselectedContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(unselectedContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setHighlighterViewDelegate(Function1<? super FrameLayout, ? extends View> delegate) {
        highlighterViewDelegate = delegate;
        updateIndicatorCounts(count);
    }

    public void setUnselectedViewDelegate(Function1<? super LinearLayout, ? extends View> delegate) {
        unselectedViewDelegate = delegate;
        updateIndicatorCounts(count);
    }

    public void updateIndicatorCounts(int indicatorCount) {
        count = indicatorCount;
        unselectedContainer.removeAllViews();
        if (highlighter != null) removeView(highlighter);
        highlighter = null;
        if (unselectedViewDelegate != null) {
            for (int i = 0; i < count; i++) {
                View dot = unselectedViewDelegate.invoke(unselectedContainer);
                LinearLayout.LayoutParams lp = dot.getLayoutParams() instanceof LinearLayout.LayoutParams
                        ? (LinearLayout.LayoutParams) dot.getLayoutParams()
                        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i > 0) lp.leftMargin = spacing;
                unselectedContainer.addView(dot, lp);
            }
        }
        if (highlighterViewDelegate != null && count > 0) {
            highlighter = highlighterViewDelegate.invoke(this);
            LayoutParams lp = highlighter.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) highlighter.getLayoutParams()
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            addView(highlighter, lp);
        }
        onPageSelected(0);
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (highlighter == null || unselectedContainer.getChildCount() == 0) return;
        View dot = unselectedContainer.getChildAt(0);
        int width = dot.getLayoutParams() != null && dot.getLayoutParams().width > 0 ? dot.getLayoutParams().width : dot.getWidth();
        highlighter.setTranslationX((position + positionOffset) * (width + spacing));
    }

    public void onPageSelected(int position) {
        onPageScrolled(position, 0f);
    }
}
