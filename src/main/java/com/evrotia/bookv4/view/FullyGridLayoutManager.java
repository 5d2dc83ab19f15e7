package com.evrotia.bookv4.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A vertical GridLayoutManager that measures every item, so a wrap_content RecyclerView nested in
 * a scrolling list is as high as all its rows and shows them all. Each item takes one span; a row
 * is as high as its highest item. Any other orientation keeps the usual measuring.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // The RecyclerView only uses the size set in onMeasure when auto-measure is off.
        return getOrientation() != VERTICAL;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (getOrientation() != VERTICAL) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int spanCount = getSpanCount();
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        // This is integer division. A width of 1080 with 20 padding on each side and 3 spans gives
        // 1040 / 3 = 346, with the remainder dropped.
        int spanWidth = (View.MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight()) / spanCount;
        int width = 0;
        int height = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            // Every item is measured at the width of one span.
            int[] size = FullyLinearLayoutManager.measureItem(this, recycler, i, spanWidth, widthMode);
            rowWidth += size[0];
            rowHeight = Math.max(rowHeight, size[1]);
            // The row ends after its last span or with the last item.
            if (i % spanCount == spanCount - 1 || i == state.getItemCount() - 1) {
                // With 7 items and 3 spans, rows end at items 2, 5 and 6, giving three rows.
                width = Math.max(width, rowWidth);
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
        }
        // chooseSize keeps an exact spec, caps the size at an at-most spec, and never goes below
        // the minimum.
        setMeasuredDimension(
                chooseSize(widthSpec, width + getPaddingLeft() + getPaddingRight(), getMinimumWidth()),
                chooseSize(heightSpec, height + getPaddingTop() + getPaddingBottom(), getMinimumHeight()));
    }
}
