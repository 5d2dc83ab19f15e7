/*
 * Drives BookSearchNewActivity end to end against the in-process book server: the keyword cloud,
 * dictionary suggestions while typing, paged results with their footer tips, opening results, and
 * the banner ad. Work the screen does on other threads is awaited by polling the main looper in
 * until(), while the banner test swaps the RxJava schedulers for a hand-driven clock. Field a
 * holds the screen most recently opened, and v(), names() and footer() read from it.
 */
package com.evrotia.bookv4.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.TTDialogImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import unnamed.CacheManager;
import unnamed.HotKeyword;
import unnamed.SearchBook;
import unnamed.SearchHistoryDao;
import unnamed.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BookSearchNewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BookServer server;
    private BookSearchNewActivity a;

    @Before
    public void setUp() throws Exception {
        // A server per test; tearDown sets its banner ad type back to jrtt, so a test that sets
        // failure does not carry it into the next.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Removes the scheduler handlers the banner test installs.
        RxJavaPlugins.reset();
        server.setAdType("api_shl_banner_new", "jrtt");
    }

    private BookSearchNewActivity open() {
        return a = Robolectric.buildActivity(BookSearchNewActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until ok holds: the screen's threads post their results there. */
    private static void until(BooleanSupplier ok) throws InterruptedException {
        // Up to 500 polls 10 ms apart, about 5 s, before the final assert fails the test.
        for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    /** The books' names and the keywords an adapter holds. */
    private static List<String> words(Adapter adapter) {
        List<String> words = new ArrayList<>();
        // A null adapter yields an empty list; rows that are neither type, such as a footer's, are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof SearchBook) words.add(((SearchBook) o).BookName);
            if (o instanceof HotKeyword) words.add(((HotKeyword) o).keyStr);
        }
        return words;
    }

    private List<String> stored(String typed) {
        // Reuses words() by wrapping the dictionary's matches in an ArrayAdapter; the 0 layout is
        // never inflated, because only getCount and getItem are called.
        return words(new ArrayAdapter<>(app, 0, new SearchHistoryDao(app).queryByKeyword(typed)));
    }

    private List<String> names() {
        return words(((ListView) v(R.id.lv_search_list)).getAdapter());
    }

    private View footer() {
        Adapter adapter = ((ListView) v(R.id.lv_search_list)).getAdapter();
        // The list's last row is taken as the footer.
        return adapter.getView(adapter.getCount() - 1, null, null);
    }

    private boolean tips(int string) {
        // True when the footer's tip text equals the given string resource.
        return a.getString(string).equals(((TextView) footer().findViewById(R.id.tv_foot_tips)).getText().toString());
    }

    private void search(String word) {
        EditText edit = v(R.id.ed_book_search);
        shadowOf(a).setCurrentFocus(edit);
        edit.setText(word);
        v(R.id.ibt_book_search).performClick();
    }

    /** The user scrolls the list to its footer. */
    private void scroll() {
        ListView list = v(R.id.lv_search_list);
        int n = list.getAdapter().getCount();
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Reports a touch-scroll state change and then a scroll with all n rows visible, the
        // footer among them, so the screen sees the user reach the end.
        a.onScroll(list, 0, n, n);
    }

    @Test
    public void mainOpensSearchWhoseCloudShowsCachedThenFreshWordsAndSearchesATap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_search).performClick();
        assertEquals(BookSearchNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Seeds the hot-word cache with one book name and backdates its file by 3 h; the cloud is
        // then expected to show that name first and the server's four words after it.
        CacheManager.getInstance().putString("BookSearchHotKey", "{\"data\":[{\"hvalue\":{\"BookName\":\"缓存\"}}]}");
        new File(app.getCacheDir(), "data/BookSearchHotKey").setLastModified(System.currentTimeMillis() - 3 * 3600000L);
        open();
        ViewGroup cloud = v(R.id.lo_keywords);
        until(() -> cloud.getChildCount() == 5);
        String shown = "";
        for (int i = 0; i < 5; i++) shown += ((TextView) cloud.getChildAt(i)).getText() + " ";
        assertEquals("缓存 山河故人 星海行者 青石巷 苏晚 ", shown);
        // Tapping a word in the cloud searches for it, and the results replace both the hot-word
        // panel and the suggestion list.
        cloud.getChildAt(2).performClick();
        until(() -> names().equals(asList("星海行者")));
        assertEquals(View.GONE, v(R.id.lo_search_hotkey).getVisibility());
        assertEquals(View.GONE, v(R.id.lv_quick_search).getVisibility());
    }

    @Test
    public void typingSuggestsDictionaryWordsInPlaceAndDeleteBringsBackTheCloud() throws Exception {
        open();
        // Waits until the dictionary sync started by opening the screen has stored keywords.
        until(() -> !new SearchHistoryDao(app).needsSync());
        EditText edit = v(R.id.ed_book_search);
        ListView quick = v(R.id.lv_quick_search);
        shadowOf(a).setCurrentFocus(edit);
        edit.setText("山河");
        Adapter adapter = quick.getAdapter();
        assertEquals(asList("山河故人", "山河远阔"), words(adapter));
        edit.setText("河故");
        // The same adapter instance is filtered again as the text changes, not replaced.
        assertSame(adapter, quick.getAdapter());
        assertEquals(asList("山河故人"), words(adapter));
        assertEquals(View.VISIBLE, quick.getVisibility());
        // Tapping a suggestion searches for it and hides the suggestion list.
        quick.performItemClick(null, 0, 0);
        until(() -> names().equals(asList("山河故人")));
        assertEquals(View.GONE, quick.getVisibility());
        v(R.id.iv_search_delete).performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.VISIBLE, v(R.id.lo_search_hotkey).getVisibility());
        assertEquals(View.GONE, v(R.id.lo_search_result).getVisibility());
    }

    @Test
    public void dictionarySyncsOnlyWhenEmptyOrADayOld() throws Exception {
        SearchHistoryDao dao = new SearchHistoryDao(app);
        // A fresh database has no rows, so MAX(time) is null and a sync is needed.
        assertTrue(dao.needsSync());
        HotKeyword kept = new HotKeyword();
        kept.keyStr = "山河旧词";
        dao.saveKeywords(asList(kept));
        assertFalse(dao.needsSync());
        open();
        until(() -> ((ViewGroup) v(R.id.lo_keywords)).getChildCount() == 4);
        // Gives an unwanted sync time to land, so the assert below would catch it.
        Thread.sleep(300);
        assertEquals(asList("山河旧词"), stored("山河"));
        // Backdating every row by 25 h passes the one-day limit of 24 h.
        dao.getWritableDatabase().execSQL("UPDATE keywords SET time = ?", new Object[]{System.currentTimeMillis() - 25 * 3600000L});
        assertTrue(dao.needsSync());
        open();
        until(() -> !dao.needsSync());
        // The server's words have replaced the one saved locally.
        assertEquals(asList("山河故人", "山河远阔"), stored("山河"));
    }

    @Test
    public void searchPagesOnScrollAndFooterTellsNoneNoMoreOrAllShown() throws Exception {
        open();
        search("");
        // An empty search only shows a toast and animates the edit box.
        assertEquals(a.getString(R.string.search_no_input), ShadowToast.getTextOfLatestToast());
        assertTrue(v(R.id.ed_book_search).getAnimation() != null);

        search("长风志");
        // A page holds 20 books; scrolling to the footer loads the next page, which for this word
        // has one book.
        until(() -> names().size() == 20);
        scroll();
        until(() -> names().size() == 21);
        scroll();
        // A further scroll finds no more books, and the footer stays visible with that tip.
        until(() -> tips(R.string.book_search_no_more));
        assertEquals(View.VISIBLE, footer().getVisibility());

        // A new search (by Enter) starts at page 1; fewer than 20 books hide the footer.
        EditText edit = v(R.id.ed_book_search);
        edit.setText("山河");
        edit.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until(() -> names().equals(asList("山河故人")));
        assertEquals(View.GONE, footer().getVisibility());
        // Though hidden, the footer still holds the short-result tip and a visible
        // iv_super_search.
        assertTrue(tips(R.string.search_no_more));
        assertEquals(View.VISIBLE, footer().findViewById(R.id.iv_super_search).getVisibility());

        search("无此书");
        // With no books at all, the footer shows the none tip and is visible.
        until(() -> tips(R.string.book_search_none));
        assertEquals(View.VISIBLE, footer().getVisibility());

        // A new search while a later page of the last one is loading: that page is dropped.
        search("长风志");
        until(() -> names().size() == 20);
        scroll();
        search("山河");
        // Gives the dropped page's reply time to arrive, so the assert checks that it was not
        // appended.
        Thread.sleep(500);
        until(() -> names().equals(asList("山河故人")));
    }

    @Test
    public void resultsOpenTranscoderOrDetailWhoseShelfAddOpensTheShelf() throws Exception {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.evrotia.transcodingplugin";
        // With this package installed, the footer's super-search icon is expected to stay hidden
        // and a tap on one result to open an action intent.
        shadowOf(app.getPackageManager()).installPackage(plugin);
        open();
        search("山河");
        until(() -> names().size() == 3);
        // Repeating the same search must replace the three results, not append to them.
        search("山河");
        until(() -> names().equals(asList("山河故人", "山河远阔", "山河旧梦")));
        assertTrue(tips(R.string.book_search_no_more));
        assertEquals(View.GONE, footer().findViewById(R.id.iv_super_search).getVisibility());

        ListView list = v(R.id.lv_search_list);
        // A tap on row 1 starts the transcode detail action carrying bookId 9001 instead of the
        // in-app detail screen.
        list.performItemClick(null, 1, 1);
        Intent transcode = shadowOf(a).getNextStartedActivity();
        assertEquals("com.evrotia.transcode.bookdetail", transcode.getAction());
        assertEquals(9001, transcode.getIntExtra("bookId", 0));
        list.performItemClick(null, 0, 0);
        Intent shown = shadowOf(a).getNextStartedActivity();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, shown).setup().get();
        detail.findViewById(R.id.bt_add_bookshelf).performClick();
        until(detail::isFinishing);
        // Adding to the shelf finishes the detail screen with result code 20232.
        assertEquals(20232, shadowOf(detail).getResultCode());

        // Handing that result back makes the search screen finish and start the main screen with
        // index 0, whose shelf then lists the added book.
        shadowOf(a).receiveResult(shown, 20232, null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(a.isFinishing());
        assertEquals(0, next.getIntExtra("index", -1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("山河故人", ((ListView) main.findViewById(R.id.lv_bookshelf)).getAdapter().getItem(0));
    }

    @Test
    public void bannerConfigStartsTTBannerReloadedEvery30sWhileResumedOrFailureHidesIt() {
        TestScheduler clock = new TestScheduler();
        // Timed work on the computation scheduler runs only when the test clock is advanced; io
        // work runs at once on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ActivityController<BookSearchNewActivity> c = Robolectric.buildActivity(BookSearchNewActivity.class).setup();
        a = c.get();
        ViewGroup ad = v(R.id.ad_container);
        idle();
        // Runs what is due at time zero, which loads the first banner.
        clock.triggerActions();
        idle();
        assertEquals("Ad " + TTDialogImpl.BANNER_TT_SEARCH_ID, ((TextView) ad.findViewById(R.id.tv_native_ad_title)).getText().toString());
        View first = ad.getChildAt(0);
        // Thirty seconds later, a new view replaces the banner.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        idle();
        View second = ad.getChildAt(0);
        assertNotSame(first, second);

        c.pause();
        // While paused, even 60 s of clock time bring no reload.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        idle();
        assertSame(second, ad.getChildAt(0));
        c.resume();
        // Resuming reloads right away.
        clock.triggerActions();
        idle();
        assertNotSame(second, ad.getChildAt(0));

        // A failure ad type for this banner makes a newly opened screen hide the ad container.
        server.setAdType("api_shl_banner_new", "failure");
        open();
        idle();
        assertEquals(View.GONE, v(R.id.ad_container).getVisibility());
    }
}
