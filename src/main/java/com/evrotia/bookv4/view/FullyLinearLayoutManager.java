package com.evrotia.bookv4.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A vertical LinearLayoutManager that measures every item, so a wrap_content RecyclerView nested
 * in a scrolling list is as high as all its rows and shows them all. Any other orientation keeps
 * the usual measuring.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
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
        // The width left for items once the padding is taken off.
        int widthSize = View.MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int width = 0;
        int height = 0;
        // With no items the size is the padding alone, or the minimum if that is larger.
        for (int i = 0; i < state.getItemCount(); i++) {
            int[] size = measureItem(this, recycler, i, widthSize, widthMode);
            // The widest item sets the width, while the heights add up.
            width = Math.max(width, size[0]);
            height += size[1];
        }
        setMeasuredDimension(
                chooseSize(widthSpec, width + getPaddingLeft() + getPaddingRight(), getMinimumWidth()),
                chooseSize(heightSpec, height + getPaddingTop() + getPaddingBottom(), getMinimumHeight()));
    }

    /**
     * Measures the item at position as the vertical list would lay it out (width from the given
     * size and mode, height unbounded) and returns its width and height with margins and
     * decorations. The view goes back to the recycler.
     */
    static int[] measureItem(RecyclerView.LayoutManager manager, RecyclerView.Recycler recycler,
                             int position, int widthSize, int widthMode) {
        View view = recycler.getViewForPosition(position);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        Rect insets = new Rect();
        // Decoration insets count as part of the item's size, like margins.
        manager.calculateItemDecorationsForChild(view, insets);
        int horizontal = lp.leftMargin + lp.rightMargin + insets.left + insets.right;
        int vertical = lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
        // Height is measured unbounded, so a wrap_content item reports its full content height.
        view.measure(getChildMeasureSpec(widthSize, widthMode, horizontal, lp.width, false),
                getChildMeasureSpec(0, View.MeasureSpec.UNSPECIFIED, vertical, lp.height, true));
        int[] size = new int[]{view.getMeasuredWidth() + horizontal, view.getMeasuredHeight() + vertical};
        // Handed back at once, so the following layout can reuse the view.
        recycler.recycleView(view);
        return size;
    }
}
