/*
 * Checks the store tab that MainActivity fills from TestServer's index data. It covers the looping
 * banner with its dot row and timed advance, the grid section with a highlighted first book, the
 * limit-free row, the monthly-hot list, the typeSort routing of BannerViewHolder.handleItemClick,
 * and the attendance calendar. Before each test, openStore starts the server, opens MainActivity
 * on the store tab and pumps the main looper until the recycler has items. Positions 0 to 3 are
 * then the banner, grid, limit-free and month-hot holders. Opened screens are read back from the
 * activity's shadow, and each click is usually checked right after it is made.
 */
package com.evrotia.bookv4.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.ChildViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import unnamed.AreaInfo;
import unnamed.BannerViewHolder;
import unnamed.BookGridViewHolder;
import unnamed.BookItem;
import unnamed.BoutiqueBook;
import unnamed.IndexLimitFreeViewHolder;
import unnamed.PrefsUtil;
import unnamed.TestServer;

/** The store tab as MainActivity builds it from the server's first index page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StoreTabTest {
    /**
     * Replaced by openStore before every test. store is the store tab's recycler, from which the
     * holders are taken.
     */
    private MainActivity main;
    private RecyclerView store;

    @Before
    public void openStore() throws Exception {
        // Started before the activity is built, so the activity's first index request reaches it.
        TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1)).setup().get();
        store = main.findViewById(R.id.rv_store);
        // Waits up to 500 rounds of 10 ms (about 5 s) for the background load, idling the main
        // looper each round so posted results run. idle(100) then lets the work posted by the
        // first bind fall due.
        for (int i = 0; i < 500 && store.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle(100);
    }

    /**
     * Advances the main looper's clock by ms and runs whatever becomes due, which is how the
     * banner's timer is driven without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Casts to whatever holder type the caller assigns. findViewHolderForAdapterPosition finds
     * only laid-out positions, which the 2000dp-high screen qualifier lets the first sections
     * reach; it returns null otherwise.
     */
    @SuppressWarnings("unchecked")
    private <T> T holder(int position) {
        return (T) store.findViewHolderForAdapterPosition(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent from the activity's shadow and asserts its target class. If
     * nothing was started, intent is null and this throws, so checks that expect no start call
     * getNextStartedActivity directly.
     */
    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The book detail screen receives the tapped BookItem as the serializable extra "bookInfo".
     * Only its name is compared.
     */
    private String openedBook() {
        return ((BookItem) opened(BookDetailActivity.class).getSerializableExtra("bookInfo")).BookName;
    }

    /**
     * Builds a section titled "s" plus the count, holding books named "b0", "b1" and so on with no
     * other fields set, for rebinding holders at a known size.
     */
    private static BoutiqueBook section(int books) {
        BoutiqueBook section = new BoutiqueBook();
        section.title = "s" + books;
        section.list = new ArrayList<>();
        for (int i = 0; i < books; i++) {
            BookItem book = new BookItem();
            book.BookName = "b" + i;
            section.list.add(book);
        }
        return section;
    }

    /** The index of the one dot showing icon_ori_selected. */
    private static int selectedDot(LinearLayout dots) {
        // Drawables loaded from the same resource share a ConstantState, so an identity comparison
        // tells which dot shows the selected icon. assertEquals(-1, selected) fails if a second
        // dot matches, and -1 is returned if none does.
        Object on = dots.getContext().getDrawable(R.drawable.icon_ori_selected).getConstantState();
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (((ImageView) dots.getChildAt(i)).getDrawable().getConstantState() == on) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    private static void tap(View view) {
        // Sends a down and then an up at (50, 50), 50 ms apart, through dispatchTouchEvent, so the
        // pager's own touch handling sees a short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void bannerLoopsWithDotsAndRoutesTaps() {
        View banner = ((BannerViewHolder) holder(0)).itemView;
        ChildViewPager pager = banner.findViewById(R.id.viewpager);
        LinearLayout dots = banner.findViewById(R.id.ll_point);
        assertEquals("焦点推荐", text(banner, R.id.tv_title));
        assertEquals(3, dots.getChildCount());
        // With three pages the pager starts at 499 with dot 1 lit, and the lit dot is the item
        // modulo 3: 499 % 3 = 1, 500 % 3 = 2, 502 % 3 = 1.
        assertEquals(499, pager.getCurrentItem());
        assertEquals(1, selectedDot(dots));
        // One 3 s tick moves the pager exactly one page.
        idle(3000);
        assertEquals(500, pager.getCurrentItem());
        assertEquals(2, selectedDot(dots));
        pager.setCurrentItem(502);
        assertEquals(1, selectedDot(dots));

        // The first child page holds a grid of books. Tapping its item 0 starts the detail screen
        // for result with request code 32021, and the book it carries is that grid item.
        GridView gallery = pager.getChildAt(0).findViewById(R.id.gr_bookself);
        gallery.performItemClick(null, 0, 0);
        assertEquals(32021, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        assertEquals(((BookItem) gallery.getAdapter().getItem(0)).BookName, openedBook());
        // Page 502 is the sign-in entry; no ggid is stored.
        tap(pager);
        opened(UserLoginActivity.class);
    }

    @Test
    public void bannerRebindKeepsOneTimerAndSmallListsDoNotScroll() {
        // Rebinding a three-book section after the first bind must leave a single timer: after 3 s
        // the pager has moved one page, from 499 to 500, not two.
        BannerViewHolder banner = holder(0);
        ChildViewPager pager = banner.itemView.findViewById(R.id.viewpager);
        LinearLayout dots = banner.itemView.findViewById(R.id.ll_point);
        banner.bind(section(3));
        idle(3000);
        assertEquals(500, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        // With one book, 6 s of idling leaves the pager at 499 with the only dot lit (499 % 1 =
        // 0), so a one-item list does not advance.
        banner.bind(section(1));
        idle(6000);
        assertEquals(499, pager.getCurrentItem());
        assertEquals(0, selectedDot(dots));
        // An empty list removes every dot, but the title still takes the new section's "s0".
        banner.bind(section(0));
        assertEquals(0, dots.getChildCount());
        assertEquals("s0", text(banner.itemView, R.id.tv_title));
        // The old pages go with the old list: paging and taps find nothing to show.
        assertNull(pager.getAdapter());
        pager.setCurrentItem(500);
        tap(pager);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A holder created fresh for view type 0 and bound straight to an empty list also ends
        // with no pager adapter, so the empty case does not depend on an earlier bind.
        BannerViewHolder fresh = (BannerViewHolder) store.getAdapter().createViewHolder(store, 0);
        fresh.bind(section(0));
        assertNull(((ChildViewPager) fresh.itemView.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void gridHighlightsTheFirstBookAndShowsTheRestInTwoColumns() {
        // Holder 1 shows the first book in the large slot, with its name and intro line, and the
        // rest of the books in a two-column grid. The served section yields two cells here.
        View grid = ((RecyclerView.ViewHolder) holder(1)).itemView;
        assertEquals("热门精选", text(grid, R.id.tv_title));
        assertEquals("山河故人", text(grid, R.id.tv_index_name));
        assertEquals("1.2万人在读", text(grid, R.id.tv_index_intro));
        RecyclerView cells = grid.findViewById(R.id.recycle_view);
        assertEquals(2, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());
        assertEquals(2, cells.getChildCount());
        assertEquals("星海行者", text(cells.getChildAt(0), R.id.tv_name));
        grid.findViewById(R.id.lo_layout).performClick();
        assertEquals("山河故人", openedBook());
        // The second cell opens the list's third book, one past the highlighted first.
        cells.getChildAt(1).performClick();
        assertEquals("青石巷", openedBook());
        ((BookGridViewHolder) holder(1)).bind(section(1));
        assertEquals("b0", text(grid, R.id.tv_index_name));
        assertEquals(0, cells.getAdapter().getItemCount());
        grid.findViewById(R.id.lo_layout).performClick();
        assertEquals("b0", openedBook());
    }

    @Test
    public void limitFreeFillsThreeSlotsAndChannelSwitchesHeader() {
        // Holder 2 spreads the first three books over slots 1 to 3. The second slot's click opens
        // the second book, and tv_type2 shows "苏晚".
        IndexLimitFreeViewHolder limitFree = holder(2);
        View row = limitFree.itemView;
        assertEquals("限时免费", text(row, R.id.tv_editor));
        assertEquals(asList("山河故人", "青石巷", "星海行者"),
                asList(text(row, R.id.textView1), text(row, R.id.textView2), text(row, R.id.textView3)));
        assertEquals("苏晚", text(row, R.id.tv_type2));
        row.findViewById(R.id.iv_index_lay2).performClick();
        assertEquals("青石巷", openedBook());
        // With a single book, slot 1 shows it, slot 3 is blank, and tapping the empty slot starts
        // nothing. icon_left1 stays visible for this holder.
        limitFree.bind(section(1));
        assertEquals(asList("b0", ""), asList(text(row, R.id.textView1), text(row, R.id.textView3)));
        row.findViewById(R.id.iv_index_lay3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon_left1).getVisibility());

        // Built with a third constructor argument of 1 and filled through setBookList, the same
        // layout shows the channel_editor header, an image in tv_index_free and a hidden
        // icon_left1. Its third slot takes "b2".
        View channelRow = LayoutInflater.from(main).inflate(R.layout.item_index_limit_free, store, false);
        new IndexLimitFreeViewHolder(main, channelRow, 1).setBookList(section(3).list);
        assertEquals(main.getString(R.string.channel_editor), text(channelRow, R.id.tv_editor));
        assertNotNull(((ImageView) channelRow.findViewById(R.id.tv_index_free)).getDrawable());
        assertEquals(View.GONE, channelRow.findViewById(R.id.icon_left1).getVisibility());
        assertEquals("b2", text(channelRow, R.id.textView3));
    }

    @Test
    public void monthHotListsBooksAndOpensMonthScreens() {
        // Holder 3 lists two books. Tapping a row opens MonthDetailActivity with an AreaInfo whose
        // area_id is "102", and the "more" control opens MonthAreaActivity.
        View section = ((RecyclerView.ViewHolder) holder(3)).itemView;
        assertEquals("包月热书", text(section, R.id.tv_hot_title));
        RecyclerView rows = section.findViewById(R.id.recycle_view);
        assertEquals(2, rows.getChildCount());
        assertEquals("星海行者", text(rows.getChildAt(0), R.id.tv_name));
        rows.getChildAt(0).performClick();
        assertEquals("102", ((AreaInfo) opened(MonthDetailActivity.class).getSerializableExtra("data")).area_id);
        section.findViewById(R.id.boy_hot_more).performClick();
        opened(MonthAreaActivity.class);
    }

    @Test
    public void handleItemClickRoutesByTypeSort() {
        // The same item is routed once for each typeSort from "0" to "7". Only its title changes,
        // set to "活动" just before type "4".
        BookItem item = new BookItem();
        item.BookId = 7;
        item.BookName = "书名";
        item.url = "http://127.0.0.1/page";
        item.title = "";
        for (String type : new String[]{"0", "1", "2", "3", "4", "5", "6", "7"}) {
            item.typeSort = type;
            if (type.equals("4")) item.title = "活动";
            BannerViewHolder.handleItemClick(main, item);
            // Without a stored ggid, type "2" sends the user to sign-in. Once a ggid is stored,
            // the same call opens the attendance screen.
            if (type.equals("2")) {
                opened(UserLoginActivity.class);
                PrefsUtil.putString(main, "ggid", "g1");
                BannerViewHolder.handleItemClick(main, item);
            }
        }
        // The latest start comes first.
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Read back from the latest start: "7" views the url with ACTION_VIEW, and "6" opens month
        // detail with area_id taken from BookId 7. "5" opens the month area, "4" opens the web
        // screen with the item's title, and "3" opens the web screen with pageid 4 and no url. "2"
        // opens attendance, "1" opens the web screen with url, name and pageid 9, and "0" opens
        // book detail.
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://127.0.0.1/page", outside.getDataString());
        assertEquals("7", ((AreaInfo) opened(MonthDetailActivity.class).getSerializableExtra("data")).area_id);
        opened(MonthAreaActivity.class);
        assertEquals("活动", opened(WebActivity.class).getStringExtra("title"));
        Intent charge = opened(WebActivity.class);
        assertEquals(4, charge.getIntExtra("pageid", 0));
        assertNull(charge.getStringExtra("url"));
        opened(UserAttendanceActivity.class);
        Intent web = opened(WebActivity.class);
        assertEquals(asList("http://127.0.0.1/page", "书名", 9), asList(web.getStringExtra("url"), web.getStringExtra("title"), web.getIntExtra("pageid", 0)));
        assertEquals("书名", openedBook());
    }

    @Test
    public void attendanceShowsTheMonthsCalendarAndTip() throws Exception {
        // Attendance needs a stored ggid. The loop below waits up to about 5 s for both the tip
        // text and the calendar cells to arrive.
        PrefsUtil.putString(main, "ggid", "g1");
        UserAttendanceActivity attendance = Robolectric.setupActivity(UserAttendanceActivity.class);
        View root = attendance.findViewById(android.R.id.content);
        GridView calendar = attendance.findViewById(R.id.gv_calendar);
        for (int i = 0; i < 500 && (text(root, R.id.tv_tip).isEmpty() || calendar.getCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // tv_month shows the first seven characters of today's ISO date, year and month.
        LocalDate today = LocalDate.now();
        assertEquals(today.toString().substring(0, 7), text(root, R.id.tv_month));
        assertTrue(text(root, R.id.tv_gift).contains("礼物"));
        assertTrue(text(root, R.id.tv_tip).contains("签到"));
        // Leading blanks count from Sunday as 0: getValue runs from 1 for Monday to 7 for Sunday,
        // and % 7 turns 7 into 0. A month starting on a Wednesday gives 3 blanks, and if it has 30
        // days the grid holds 33 cells.
        int blanks = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        assertEquals(blanks + today.lengthOfMonth(), calendar.getCount());
        // Today's cell sits at blanks + day - 1 and is selected, while another day of the month is
        // not. Day 2 is used as that other day when today is the 1st.
        TextView signed = (TextView) calendar.getAdapter().getView(blanks + today.getDayOfMonth() - 1, null, calendar);
        assertEquals(String.valueOf(today.getDayOfMonth()), signed.getText().toString());
        assertTrue(signed.isSelected());
        int other = today.getDayOfMonth() == 1 ? 2 : 1;
        assertFalse(calendar.getAdapter().getView(blanks + other - 1, null, calendar).isSelected());
    }
}
