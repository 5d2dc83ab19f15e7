/*
 * Shows a titled banner row whose pager pages through a list of book groups without end. bind
 * hands the list to BannerPagerAdapter, which reports Integer.MAX_VALUE pages and maps each
 * absolute page to an item by modulo, and it starts a three-second auto-advance loop when there is
 * more than one item. A page-change listener highlights the dot for the current item, and a touch
 * listener decides whether the parent may intercept a drag. A simple tap on the pager is mapped
 * back to an item and routed through handleItemClick to an activity chosen by its typeSort. The
 * books field is shared by the dots, the auto-scroll task and the tap handler, and each bind
 * replaces it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.view.ChildViewPager;
import com.evrotia.bookv4.widget.DollGridView;

import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ChildViewPager.onSimpleClickListener {
    private ChildViewPager viewPager;
    private int pageIndex = 1;
    private LinearLayout indicatorLayout;
    /**
     * Holds one dot per book, in list order, so a dot's index equals the absolute page modulo
     * books.size().
     */
    private ArrayList<ImageView> indicators = new ArrayList<ImageView>();
    private List<BookItem> books;
    private FrameLayout bannerContainer;
    private TextView titleView;
    private BannerPagerAdapter adapter;
    private GestureDetector gestureDetector;
    /**
     * Set once in initViews to half the screen width.
     */
    private int bannerHeight;
    private Activity activity;
    private View rootView;
    private int screenWidth;

    public BannerViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        rootView = itemView;
        screenWidth = PathConfig.get(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        viewPager = (ChildViewPager) rootView.findViewById(R.id.viewpager);
        bannerContainer = (FrameLayout) rootView.findViewById(R.id.lo_1);
        adapter = new BannerPagerAdapter(activity);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_point);
        // Keeps two pages on each side of the current page attached, so the next group is usually
        // already inflated when auto-scroll moves on.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean scrolled = false;

            @Override
            public void onPageSelected(int position) {
                // This would divide by zero if the pager changed page while books was null or
                // empty. bind attaches the adapter only for a non-empty list and detaches it
                // otherwise.
                int curPos = position % books.size();
                selectIndicator(curPos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        gestureDetector = new GestureDetector(activity, flingListener);
        viewPager.setOnSimpleClickListener(this);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pager's own gesture detector sees every event before the intercept logic
                // below. This listener returns false, so the pager still processes each event
                // itself.
                viewPager.getGestureDetector().onTouchEvent(event);
                float dx;
                float dy;
                float curX = event.getRawX();
                float curY = event.getRawY();
                switch (event.getAction()) {
                    // Down resets the running totals and the anchor point, then falls through. The
                    // first event therefore runs the direction check with two zero totals, which
                    // counts as horizontal and stops the parent from intercepting at once.
                    case MotionEvent.ACTION_DOWN:
                        //记录手指按下的位置
                        totalDx = 0;
                        totalDy = 0;
                        startX = curX;
                        startY = curY;
                        //不中断，继续按滑动处理
                    case MotionEvent.ACTION_MOVE:
                        //获取手指滑动时x，y轴的偏移量
                        dx = Math.abs(curX - startX);
                        dy = Math.abs(curY - startY);

                        //计算偏移量
                        totalDx += dx;
                        totalDy += dy;
                        float deltaDx = totalDx;
                        float deltaDy = totalDy;

                        // Each move adds its distance from the anchor, and the anchor only
                        // advances on frames judged horizontal. For example, with the anchor at
                        // (100,100), a move to (130,110) adds 30 and 10, so the gesture is
                        // horizontal and the anchor moves. A next move to (132,150) adds 2 and 40,
                        // giving totals of 32 and 50, so the gesture turns vertical and the parent
                        // may intercept. Totals within 0.00001 of each other count as horizontal.
                        if ((totalDx > totalDy) || Math.abs(totalDx - totalDy) < 0.00001f) {
                            horizontalSwipe = true;//判断是否为水平滑动
                            startX = curX;
                            startY = curY;
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            horizontalSwipe = false;
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    // On cancel the parent lock is released only when the last decision was
                    // horizontal. No other action matches a case here.
                    case MotionEvent.ACTION_CANCEL:
                        //当容器不再需要处理手势时，调用此方法
                        if (horizontalSwipe) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                return false;
            }
        });

        // Gives the container a 2:1 box across the full width. For example, a 1080-pixel screen
        // gets a 540-pixel-high banner.
        bannerHeight = screenWidth / 2;
        ViewGroup.LayoutParams lp = bannerContainer.getLayoutParams();
        lp.height = bannerHeight;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        bannerContainer.setLayoutParams(lp);
    }

    /**
     * Clears the old dots and cancels any pending auto-scroll before taking the new list, so a
     * recycled row neither keeps stale dots nor runs a second scroll loop.
     */
    public void bind(BoutiqueBook boutiqueBook) {
        titleView.setText(boutiqueBook.title);
        if (indicators != null) {
            indicators.clear();
            indicatorLayout.removeAllViews();
            stopAutoScroll();
        }
        books = boutiqueBook.list;
        if (books != null && books.size() > 0) {
            resetIndicators();
            adapter.setBooks(books);
            viewPager.setAdapter(adapter);
            // Starting at absolute page 499 leaves pages to swipe on both sides. The item shown
            // first is 499 % size; with three books that is index 1.
            viewPager.setCurrentItem(499);
            // A single item gets no auto-scroll, because each step would show the same group
            // again.
            if (books.size() > 1) {
                startAutoScroll();
            }
        } else {
            // An empty or missing list detaches the adapter. This also keeps onPageSelected from
            // running against an empty list.
            viewPager.setAdapter(null);
        }
    }

    /**
     * Appends one dot per book with 10-pixel side margins and never clears first, so callers must
     * empty indicators and the layout beforehand, as bind does.
     */
    void addIndicators() {
        for (int i = 0; i < books.size(); i++) {
            ImageView point = new ImageView(activity);
            point.setBackgroundResource(R.drawable.indicator);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            indicatorLayout.addView(point, params);
            indicators.add(point);
        }
    }

    /**
     * Built with the constructing thread's looper. Its callback handles no message codes, so the
     * handler serves only to post and cancel autoScrollTask.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Posts a single run after 3000 ms. Each run reposts itself, so a second call without
     * stopAutoScroll would start a parallel loop.
     */
    public void startAutoScroll() {
        handler.postDelayed(autoScrollTask, 3000);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
    }

    private Runnable autoScrollTask = new Runnable() {

        @Override
        public void run() {
            scrollToNext();
        }

    };

    /**
     * Advances one absolute page and schedules the next step in 3000 ms. When the list is empty or
     * null, it removes any pending run instead, which ends the loop.
     */
    private void scrollToNext() {
        if (books != null && books.size() > 0) {
            int curPos = viewPager.getCurrentItem();
            curPos = curPos % books.size();
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            handler.postDelayed(autoScrollTask, 3000);
        } else {
            handler.removeCallbacks(autoScrollTask);
        }
    }


    /**
     * Resets every dot to the unselected image and then marks one. The position must be below
     * indicators.size(); callers keep this by passing an index reduced modulo books.size().
     */
    private void selectIndicator(int position) {
        if (indicators.size() > 0) {
            for (int i = 0; i < indicators.size(); i++) {
                ImageView imageView = indicators.get(i);
                imageView.setImageResource(R.drawable.icon_ori_unselect);
            }
            indicators.get(position).setImageResource(R.drawable.icon_ori_selected);
        }
    }

    void resetIndicators() {
        // Builds the dots for the current books and then selects index 0.
        refreshIndicators();
        //重置为0
        selectIndicator(0);
    }


    void refreshIndicators() {
        addIndicators();
    }


    /**
     * Keeps its own list reference, set through setBooks. With a count of Integer.MAX_VALUE, every
     * page index maps to a real item by modulo.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        private List<BookItem> books;
        private Activity activity;

        public BannerPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        public void setBooks(List<BookItem> books) {
            this.books = books;
        }

        /**
         * Removes exactly the view that instantiateItem added for that position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // The absolute page is reduced to a list index. For example, page 500 with three books
            // shows index 2.
            final int curPos = position % books.size();
            final BookItem item = books.get(curPos);
            View rootView = LayoutInflater.from(activity).inflate(
                    R.layout.item_original_gallery, container, false);
            TextView title = (TextView) rootView.findViewById(R.id.tv_title);
            title.setText(item.BookName);
            DollGridView gridView = (DollGridView) rootView.findViewById(R.id.gr_bookself);
            // Each page holds a grid of the group's own books. A grid tap opens that book's detail
            // screen with request code 32021.
            gridView.setAdapter(new BookGridAdapter(activity, item.list, 0));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int pos, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("bookInfo", item.list.get(pos));
                    intent.setClass(activity, BookDetailActivity.class);
                    activity.startActivityForResult(intent, 32021);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
            });
            // The inflated view is both attached and returned as the page key. isViewFromObject
            // matches the key by identity and destroyItem removes it.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public int getCount() {
            // Makes the pager effectively endless; bind starts it in the middle of this range at
            // page 499.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


    private float startX;
    private float startY;
    private float totalDx;//总的滑动数
    private float totalDy;
    private boolean horizontalSwipe = true;
    /**
     * Treats a fling as handled only when its start and end x are equal.
     */
    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float deltaX = e2.getX() - e1.getX();
            return deltaX == 0;
        }
    };

    /**
     * Dispatches on typeSort codes "0" to "7"; any other code does nothing. typeSort must not be
     * null, because the first comparisons call equals on it.
     */
    public static void handleItemClick(Activity activity, BookItem item) {
        if (item.typeSort.equals("0")) {
            //书籍
            StatisticsUtil.onEvent(activity, "click_focus_book");
            Intent intent = new Intent();
            intent.putExtra("bookInfo", item);
            intent.setClass(activity, BookDetailActivity.class);
            activity.startActivityForResult(intent, 32021);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (item.typeSort.equals("1")) {
            //网页
            StatisticsUtil.onEvent(activity, "click_focus_activity");
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            // The web branch passes pageid 9, the url, scsid and BookId, and a title that falls
            // back to BookName when title is empty.
            intent.putExtra("pageid", 9);
            intent.putExtra("url", item.url);
            String title = item.title;
            if (StringUtil.isEmpty(title)) {
                title = item.BookName;
            }
            intent.putExtra("title", title);
            intent.putExtra("scsid", item.scsid);
            intent.putExtra("bookid", item.BookId);
            activity.startActivity(intent);
        } else if (item.typeSort.equals("2")) {
            //签到
            StatisticsUtil.onEvent(activity, "click_focus_signin");
            // When the stored "ggid" preference is missing or empty, the login screen opens
            // instead of the attendance screen.
            String ggid = PrefsUtil.getString(activity, "ggid");
            if (ggid == null || ggid.equals("")) {
                Intent login = new Intent(activity, UserLoginActivity.class);
                activity.startActivity(login);
            } else {
                Intent intent = new Intent(activity, UserAttendanceActivity.class);
                activity.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (item.typeSort.equals("3")) {
            //充值
            StatisticsUtil.onEvent(activity, "click_focus_charge");
            Intent intent = new Intent(activity, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pageid", 4);
            bundle.putString("from", "user_center");
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if (item.typeSort.equals("4")) {
            //活动
            StatisticsUtil.onEvent(activity, "click_focus_activity");
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("pageid", 10);
            intent.putExtra("url", item.url);
            String title = item.title;
            if (StringUtil.isEmpty(title)) {
                title = item.BookName;
            }
            intent.putExtra("title", title);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("5".equals(item.typeSort)) {
            StatisticsUtil.onEvent(activity, "into_monthly", "boutique_top");
            //进入包月列表页
            Intent intent = new Intent(activity, MonthAreaActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("6".equals(item.typeSort)) {
            //进入包月详情页面
            AreaInfo ai = new AreaInfo();
            // The item's numeric BookId is passed on as the area id string.
            ai.area_id = String.valueOf(item.BookId);
            Intent intent = new Intent(activity, MonthDetailActivity.class);
            intent.putExtra("data", ai);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else if ("7".equals(item.typeSort)) {
            // Opens the url through AppInfo without using the activity and with no transition
            // animation.
            AppInfo.openUrl(item.url);
        }
    }


    @Override
    public void setOnSimpleClickListenr(int position) {
        // The absolute page is reduced modulo the list size, the same way pages are built; a
        // tap on a banner with no books does nothing.
        if (books == null || books.size() == 0) {
            return;
        }
        BookItem item = books.get(position % books.size());
        if (item != null) {
            handleItemClick(activity, item);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
