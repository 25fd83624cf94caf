/*
 * Gives grid items equal gaps by splitting spacing between the two sides of each column, so
 * neighbouring cells add up to one full spacing.
 */
package com.ellelix.zcgamesdk.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格间距；前 headerNum 个条目(头部)不留间距
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final int headerNum;
    private final boolean includeEdge;

    public SpaceItemDecoration(int spanCount, int spacing, int headerNum, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.headerNum = headerNum;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Header rows get no offsets; positions after them are renumbered from 0.
        int position = parent.getChildAdapterPosition(view) - headerNum;
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right 30/10, 20/20 and 10/30,
            // so every gap, edges included, is 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges the same grid gets 0/20, 10/10 and 20/0: inner gaps are 30 and the
            // outer edges 0. Top spacing is added only from the second row on.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
