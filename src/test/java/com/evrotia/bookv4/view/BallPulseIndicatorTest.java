/*
 * Checks the three-ball pulse drawn by LoadingIndicatorView and the start/end rules of
 * BaseIndicatorController. Drawing is captured by a Canvas subclass that records each drawCircle
 * together with the last translate and scale, so positions, radii, colours and animated scales can
 * be compared without rendering. The controller check uses ValueAnimator subclasses that count
 * their start and end calls.
 */
package com.evrotia.bookv4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.evrotia.bookv4.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BallPulseIndicatorTest {

    /** Records the balls as the indicator draws them: centre x, centre y, scale, radius, colour. */
    static class RecordingCanvas extends Canvas {
        /**
         * Each entry is {x, y, scale, radius, colour}. Translate values are taken as the ball's
         * centre rather than summed, which the expected positions rely on. An opaque ARGB int lies
         * between -2^24 and -1, which a float holds exactly, so the colour survives the cast back
         * to int.
         */
        final List<float[]> balls = new ArrayList<>();
        float x, y, scale;

        @Override public void translate(float dx, float dy) { x = dx; y = dy; }
        @Override public void scale(float sx, float sy) { scale = sx; }
        @Override public void drawCircle(float cx, float cy, float radius, Paint paint) {
            balls.add(new float[]{x, y, scale, radius, paint.getColor()});
        }
    }

    /**
     * Draws the view through its normal draw path onto a new recording canvas.
     */
    private RecordingCanvas drawn(LoadingIndicatorView view) {
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void loadingViewDrawsThreePulsingBallsSizedByTheView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoadingIndicatorView view = new LoadingIndicatorView(activity);
        activity.setContentView(view);
        view.layout(0, 0, 100, 60);

        RecordingCanvas canvas = drawn(view);
        assertEquals(3, canvas.balls.size());
        // For a 100×60 view, radius = (60 - 8) / 6 ≈ 8.67 and the centres are radius*2 + 4 ≈ 21.33
        // apart. That gives x ≈ 28.67, 50 and 71.33, with y = 30, half the height.
        float radius = (60 - 8) / 6f;
        int[] colours = {R.color.more_three, R.color.more_one, R.color.more_two};
        for (int i = 0; i < 3; i++) {
            float[] ball = canvas.balls.get(i);
            assertEquals(50 - (radius * 2 + 4) + (radius * 2 + 4) * i, ball[0], 0.01);
            assertEquals(30, ball[1], 0.01);
            assertEquals(radius, ball[3], 0.01);
            assertEquals(activity.getResources().getColor(colours[i]), (int) ball[4]);
        }

        // After 500 ms of animation every scale lies in [0.3, 1), and the first and third balls
        // differ, so the balls pulse out of step.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        RecordingCanvas later = drawn(view);
        for (float[] ball : later.balls) {
            assertTrue(ball[2] < 1f && ball[2] >= 0.3f);
        }
        assertNotEquals(later.balls.get(0)[2], later.balls.get(2)[2], 0.001);
    }

    /**
     * Counts start and end calls while keeping ValueAnimator's own behaviour.
     */
    static class CountingAnimator extends ValueAnimator {
        int starts, ends;
        @Override public void start() { starts++; super.start(); }
        @Override public void end() { ends++; super.end(); }
    }

    @Test
    public void startLeavesStartedAnimatorsAndEndTouchesOnlyStartedOnes() {
        final CountingAnimator started = new CountingAnimator();
        final CountingAnimator idle = new CountingAnimator();
        started.setFloatValues(0f, 1f);
        idle.setFloatValues(0f, 1f);
        started.start();
        BaseIndicatorController controller = new BaseIndicatorController() {
            @Override public void draw(Canvas canvas, Paint paint) { }
            @Override public List<Animator> createAnimation() {
                return Arrays.<Animator>asList(started, idle);
            }
        };
        // Before initAnimation the controller has no animators, so START changes nothing. The
        // single start counted here is the animator's own earlier start.
        controller.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
        assertEquals(1, started.starts);

        // After initAnimation, START starts only the animator that is not already running, leaving
        // started's count at 1.
        controller.initAnimation();
        controller.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
        assertEquals(1, started.starts);
        assertEquals(1, idle.starts);

        // idle is ended by hand first, which already makes its count 1. END then ends only
        // started, since idle's count stays at 1.
        idle.end();
        assertFalse(idle.isStarted());
        controller.setAnimationStatus(BaseIndicatorController.AnimStatus.END);
        assertEquals(1, started.ends);
        assertEquals(1, idle.ends);
        assertFalse(started.isStarted());
    }
}
