/*
 * Sets each grid cell's offsets from its adapter position: the column comes from position modulo
 * spanCount, and integer shares of spacing keep every column's left plus right offset equal.
 */
package com.huawei.ccpuploader.uploader.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的间距：各列之间等宽的间距spacing，includeEdge为true时四周也留spacing
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Each item counts as one span in this calculation.
        int column = position % spanCount;
        // 每列左右偏移之和相同，所以各列宽度相等
        if (includeEdge) {
            // With spanCount 3 and spacing 6, left/right offsets are 6/2, 4/4 and 2/6. Every
            // column totals 8, and adjacent cells are 2+4 = 6 apart.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top offset; the bottom offset on every row supplies the
            // gaps between rows.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With spacing 6 and no edge, the offsets are 0/4, 2/2 and 4/0. Each column totals 4,
            // inner gaps are 4+2 = 6, and the outer edges are 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Every row after the first is separated from the one above by spacing.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
