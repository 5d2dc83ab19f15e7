/*
 * Base for animated indicators: a subclass draws on a Canvas and builds its animators, while this
 * class holds the target view and the context they use. The view is held through a WeakReference.
 * Before setTarget or after collection, sizes read as 0 and redraw requests are skipped.
 * initAnimation stores the subclass's animators so that setAnimationStatus can start, end or
 * cancel them as a group.
 */
package com.evrotia.bookv4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

import com.nineoldandroids.animation.Animator;

public abstract class BaseIndicatorController {

    /**
     * Set through setContext; subclasses read resources from it in draw, so it must be set before
     * the first draw.
     */
    protected Context context;


    /**
     * Weak so that the controller does not keep the view alive; getTarget returns null when it is
     * unset or collected.
     */
    private WeakReference<View> mTarget;
    private List<Animator> mAnimators;

    public void setTarget(View view) {
        mTarget = new WeakReference<>(view);
    }

    public View getTarget(){
        return mTarget!=null?mTarget.get():null;
    }

    public int getWidth(){
        return getTarget()!=null?getTarget().getWidth():0;
    }

    public int getHeight(){
        return getTarget()!=null?getTarget().getHeight():0;
    }

    public void postInvalidate(){
        if (getTarget()!=null){
            getTarget().postInvalidate();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract List<Animator> createAnimation();

    public void initAnimation(){
        // Replaces any earlier list without stopping the animators it held.
        mAnimators = createAnimation();
    }

    public enum  AnimStatus{
        START,END,CANCEL
    }

    /**
     * Does nothing before initAnimation. START acts only on animators whose isStarted() is false; END
     * and CANCEL act only where isStarted() is true.
     */
    public void setAnimationStatus(AnimStatus status){
        if (mAnimators==null){
            return;
        }
        int size = mAnimators.size();
        for (int i=0;i<size;i++){
            Animator animator = mAnimators.get(i);
            boolean started = animator.isStarted();
            switch (status){
                case START:
                    if (!started){
                        animator.start();
                    }
                    break;
                case END:
                    if (started){
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (started){
                        animator.cancel();
                    }
                    break;
            }
        }
    }
}
