/*
 * Wraps a BallPulseIndicator controller. The constructor gives it the context and this view as its
 * target and builds its animation. Attach, detach and visibility changes then start, cancel or end
 * that animation, and each onDraw hands the canvas and one shared fill paint to the controller to
 * paint.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hosts a BallPulseIndicator: animates while attached and visible, stops when detached.
 */
public class LoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BaseIndicatorController mController = new BallPulseIndicator();

    public LoadingIndicatorView(Context context) {
        this(context, null);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill style, so the controller's shapes are drawn solid.
        mPaint.setStyle(Paint.Style.FILL);
        mController.setContext(context);
        mController.setTarget(this);
        mController.initAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mController.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mController.setAnimationStatus(BaseIndicatorController.AnimStatus.CANCEL);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility passed in belongs to changedView, which may be an ancestor. Both
        // INVISIBLE and GONE map to END, while detaching uses CANCEL.
        mController.setAnimationStatus(visibility == VISIBLE
                ? BaseIndicatorController.AnimStatus.START : BaseIndicatorController.AnimStatus.END);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The same mPaint goes to the controller on every frame.
        mController.draw(canvas, mPaint);
    }
}
