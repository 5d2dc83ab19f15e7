package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as high as all its rows, for use inside a scrolling parent that would
 * otherwise give it the height of one row.
 */
public class DollGridView extends GridView {

    public DollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec holds makes GridView add up all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is passed on unchanged, so the columns still follow the parent's width;
        // only the height is freed.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
