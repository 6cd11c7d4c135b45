/*
 * Adds a fixed bottom offset, in pixels, under each RecyclerView row, the last row included,
 * without changing the other three sides.
 */
package com.elvavan.scrossapp.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space, in pixels, below every row.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only bottom is set, so rows get vertical gaps with no extra space at the top or sides.
        outRect.bottom = spacing;
    }
}
