/*
 * Checks, under Robolectric, that one tap on a ChildViewPager reaches its simple-click listener
 * with the index of the page then shown. The test gives the pager a five-page adapter, moves it to
 * page 3 without animation and gives it a size. An OnTouchListener passes each touch to the
 * pager's gesture detector, the same route BannerViewHolder uses. A down and an up are then
 * dispatched at the same point, 50 ms apart.
 */
package com.evrotia.bookv4.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChildViewPagerTest {

    @Test
    public void tapReachesListenerWithCurrentItem() {
        // setupActivity takes the activity through create, start and resume, so the pager has a
        // window to be attached to.
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final ChildViewPager pager = new ChildViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 5; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        pager.setCurrentItem(3, false);
        // The pager gets a 400 by 200 frame so the touch at 100,100 lands inside it.
        pager.layout(0, 0, 400, 200);

        final List<Integer> taps = new ArrayList<>();
        pager.setOnSimpleClickListener(new ChildViewPager.onSimpleClickListener() {
            @Override public void setOnSimpleClickListenr(int position) { taps.add(position); }
        });
        // Fed as BannerViewHolder feeds it: from the pager's OnTouchListener.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                pager.getGestureDetector().onTouchEvent(event);
                // Returning false leaves the event to the pager's own handling; the detector only
                // watches the stream.
                return false;
            }
        });

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a tap rather than a drag or a long
        // press.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0);
        pager.dispatchTouchEvent(down);
        pager.dispatchTouchEvent(up);

        // Exactly one tap is reported, and it carries item 3, the page set before the touch.
        assertEquals(1, taps.size());
        assertEquals(3, (int) taps.get(0));
    }
}
