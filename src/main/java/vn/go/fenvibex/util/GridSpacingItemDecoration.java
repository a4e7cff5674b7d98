/*
 * Sets per-item offsets for a RecyclerView grid. The constructors store the spacing, the span
 * count (forced to at least 1) and an edge flag, and getItemOffsets reads them for each child to
 * fill its offset rectangle.
 */
package vn.go.fenvibex.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spacing, int spanCount, boolean includeEdge) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
        // A span count of zero or less becomes 1, so the modulo and division in getItemOffsets
        // never divide by zero.
        if (spanCount <= 0) this.spanCount = 1;
    }

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = false;
        if (spanCount <= 0) this.spanCount = 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);

        //check for the single items. use spacing item as margin.
        if (spanCount == 1) {
            if (includeEdge) {
                if (position == 0) {
                    outRect.left = spacing;
                }

                outRect.right = spacing;
                outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                if (position == 0) {
                    outRect.top = spacing;
                }

                outRect.left = spacing;
                outRect.bottom = spacing;
                outRect.right = spacing;
            }
            return;
        }

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (includeEdge) {

            // Left shrinks and right grows across columns so that neighbouring offsets add up to
            // spacing. With spacing 12 and 3 spans, columns 0, 1 and 2 get left/right offsets of
            // 12/4, 8/8 and 4/12.
            int column = position % spanCount;

            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets a top offset, while every row gets a bottom one.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
        else {
            int column = position % spanCount;
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }
}
