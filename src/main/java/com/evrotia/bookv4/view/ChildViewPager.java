package com.evrotia.bookv4.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that reports a tap on it, with the current item, to its onSimpleClickListener.
 * The pager does not feed its detector itself: the owner passes the touch events to
 * getGestureDetector(), as BannerViewHolder does in its OnTouchListener, so each event is seen
 * once.
 */
public class ChildViewPager extends ViewPager {

    private GestureDetector gestureDetector;
    private onSimpleClickListener simpleClickListener;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in the constructor, so getGestureDetector never returns null.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no listener set, a tap is still taken but reported nowhere.
                if (simpleClickListener != null) {
                    simpleClickListener.setOnSimpleClickListenr(getCurrentItem());
                }
                // Returning true marks the tap as handled by the detector.
                return true;
            }
        });
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setOnSimpleClickListener(onSimpleClickListener listener) {
        simpleClickListener = listener;
    }

    /**
     * Called on a tap with the pager's current item (the absolute page, not reduced).
     */
    public interface onSimpleClickListener {
        void setOnSimpleClickListenr(int position);
    }
}
