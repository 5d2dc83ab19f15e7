/*
 * Draws three circles in a row, centred in the target view, and makes them pulse. Each circle has
 * its own looping animator, which writes its current scale into scaleFloats and asks for a redraw;
 * draw then applies those scales on the next frame. Staggered start delays make the circles shrink
 * and grow one after another rather than together.
 */
package com.evrotia.bookv4.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 3个小球由大变小再恢复
 */

public class BallPulseIndicator extends BaseIndicatorController {

    /**
     * Scale each circle is drawn at before its animator first updates it.
     */
    public static final float SCALE = 1.0f;

    //scale x ,y

    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {

        // Worked example for a 100 by 100 view: radius = (100 - 8) / 6 ≈ 15.33 and the first
        // centre x ≈ 50 - 34.67 = 15.33. Centres then step by 2 × radius + 4 ≈ 34.67, to 50 and
        // 84.67, so the middle circle sits on the view centre and the row spans the full width.
        float circleSpace = 4;
        //We draw in the middle of the target view
        float radius = (Math.min(getWidth(), getHeight()) - circleSpace * 2) / 6;
        float x = getWidth() / 2 - (radius * 2 + circleSpace);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            // save and restore keep each translate and scale local to one circle, so each circle
            // scales about its own centre.
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpace * i;
            canvas.translate(translateX, y);
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            if (i == 1) {
                paint.setColor(context.getResources().getColor(R.color.more_one));
            } else if (i == 2) {
                paint.setColor(context.getResources().getColor(R.color.more_two));
            } else if (i == 0) {
                paint.setColor(context.getResources().getColor(R.color.more_three));
            }
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();
        // Start delays of 120, 240 and 360 ms set the left, middle and right circle pulsing in
        // turn.
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Each 750 ms cycle runs 1 to 0.3 and back to 1; a repeat count of -1 is
            // ValueAnimator.INFINITE, so it loops until ended or cancelled.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);

            scaleAnim.setDuration(750L);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Called on every animation frame; postInvalidate does nothing once the target
                    // view is unset or collected.
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            // Animators start as they are created, so initAnimation already sets them running and
            // setAnimationStatus(START) skips them while isStarted() is true.
            scaleAnim.start();
            animators.add(scaleAnim);
        }

        return animators;
    }
}
