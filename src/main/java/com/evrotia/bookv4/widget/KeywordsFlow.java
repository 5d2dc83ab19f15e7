package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyword cloud: fed keywords are shown as tappable TextViews spread over the view, two to a
 * band from top to bottom, each at its own offset within its half of the band.
 */
public class KeywordsFlow extends FrameLayout {

    /** At most this many keywords are kept; later ones are dropped. */
    private static final int MAX = 10;
    /** The animation type that fades and slides the keywords in. */
    private static final int ANIMATION_IN = 1;
    /**
     * Sizes in sp, cycled by position: keyword 0 gets 14, keyword 1 gets 18, keyword 2 gets 16,
     * and keyword 3 gets 14 again.
     */
    private static final float[] TEXT_SIZES = new float[]{14, 18, 16};
    /** Where each keyword sits in the free room of its cell, as fractions of x and y. */
    private static final float[][] OFFSETS = new float[][]{
            {0.2f, 0.3f}, {0.7f, 0.6f}, {0.9f, 0.2f}, {0.1f, 0.8f}, {0.5f, 0.1f},
            {0.3f, 0.9f}, {0.8f, 0.4f}, {0.0f, 0.5f}, {0.6f, 0.7f}, {0.4f, 0.0f}};

    private List<String> keywords = new ArrayList<String>();
    private long duration = 800L;
    private OnClickListener itemClickListener;

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Each keyword's TextView gets this listener; the tapped TextView is passed to it.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Keeps the keyword for the next go2Show. Keywords already kept, and any past MAX, are
     * ignored, so feeding the same list again changes nothing.
     */
    public void feedKeyword(String keyword) {
        // contains compares with equals, so a keyword is a duplicate when its text matches one
        // already kept.
        if (keywords.size() < MAX && !keywords.contains(keyword)) {
            keywords.add(keyword);
        }
    }

    /**
     * Replaces the children with one TextView per kept keyword. With animType 1 they fade and
     * slide in over the set duration; any other value shows them at once.
     */
    public void go2Show(int animType) {
        // The old TextViews go first, so a second call does not stack them. The kept keywords stay
        // for the next call.
        removeAllViews();
        for (int i = 0; i < keywords.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setText(keywords.get(i));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZES[i % TEXT_SIZES.length]);
            textView.setSingleLine(true);
            textView.setOnClickListener(itemClickListener);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (animType == ANIMATION_IN) {
                textView.startAnimation(createInAnimation());
            }
        }
    }

    private Animation createInAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Each keyword starts one of its own heights below its place and slides up while it fades
        // in.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(duration);
        return set;
    }

    /**
     * Splits the view into two columns and one band per two keywords; child i goes into band
     * i / 2, column i % 2, at OFFSETS[i] of the room its cell leaves around it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cellWidth = (right - left - getPaddingLeft() - getPaddingRight()) / 2;
        // The band count is half the child count, rounded up. With 5 children there are 3 bands,
        // so a 600 px tall view with no padding gets 200 px bands.
        int cellHeight = (bottom - top - getPaddingTop() - getPaddingBottom()) / ((count + 1) / 2);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // OFFSETS has MAX entries, so up to MAX children each get their own offset; the modulo
            // covers any further children.
            float[] offset = OFFSETS[i % OFFSETS.length];
            // Only the free room is spread. A 100 px child in a 300 px cell with offset 0.2 starts
            // 40 px in; a child wider than its cell starts at the cell's edge.
            int x = getPaddingLeft() + (i % 2) * cellWidth + (int) (Math.max(0, cellWidth - width) * offset[0]);
            int y = getPaddingTop() + (i / 2) * cellHeight + (int) (Math.max(0, cellHeight - height) * offset[1]);
            child.layout(x, y, x + width, y + height);
        }
    }
}
