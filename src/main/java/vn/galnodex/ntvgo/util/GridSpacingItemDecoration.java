/*
 * Applies the same grid spacing rules as FixedGridSpacingItemDecoration, with an extra constructor
 * that picks which edge a single-column list treats as its leading edge.
 */
package vn.galnodex.ntvgo.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean vertical;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        //single => vertical = false
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.vertical = false;
        if (this.spanCount <= 0) {
            this.spanCount = 1;
        }
    }

    /**
     * vertical matters only when spanCount is 1. True gives the first item left spacing and every
     * item right, top and bottom spacing; false gives the first item top spacing and every item
     * left, right and bottom spacing.
     */
    public GridSpacingItemDecoration(int spacing, int spanCount, boolean vertical) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.vertical = vertical;
        if (this.spanCount <= 0) {
            this.spanCount = 1;
        }
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);

        // With one column the spacing is not split: each item gets the full spacing on three
        // sides, and only the first item gets the leading edge, so neighbours never share a
        // doubled gap.
        if (this.spanCount == 1) {
            if (vertical) {
                if (position == 0) {
                    // first item
                    outRect.left = spacing;
                }
                outRect.right = spacing;
                outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                //single
                if (position == 0) {
                    // first item
                    outRect.top = spacing;
                }
                outRect.left = spacing;
                outRect.bottom = spacing;
                outRect.right = spacing;
            }
            return;
        }

        //multi item
        if (position < 0) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            return;
        }

        // Integer division can leave column widths one pixel apart. With spacing 10 and 3 columns,
        // column 0 gets 10 and 3, column 1 gets 7 and 6, and column 2 gets 4 and 10, so each gap
        // is 10 but the last column gives up 14 instead of 13.
        final int column = position % spanCount;

        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;

        if (position < spanCount) {
            // top edge
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
