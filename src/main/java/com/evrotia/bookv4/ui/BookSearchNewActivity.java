/*
 * Runs a book search screen: a typed, suggested or hot keyword starts a paged search whose pages
 * are fetched on background threads and handed back to the main thread through loadHandler, while
 * a banner ad is loaded into adContainer. loadPage sets the shared fields pageIndex, dependCount
 * and searchCount, which the loader thread started by startResultLoader then reads. Message 1002
 * appends each page to results and calls updateResultView, which sets the footer text from how
 * much the last page added. Scrolling to the end asks for the next page; loadingMore blocks
 * overlapping requests and searchCount drops pages from an earlier search. Clicking a result opens
 * one of two detail screens chosen by dependType, and onActivityResult acts on their result codes.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.AdCallback;
import com.evrotia.bookv4.ad.AdUtils;
import com.evrotia.bookv4.ad.ApiReBean;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.ad.TTDialogImpl;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.KeywordsFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import unnamed.BookItem;
import unnamed.ConfirmDialog;
import unnamed.DataSyncTask;
import unnamed.HotKeyword;
import unnamed.HotKeywordLoader;
import unnamed.LogUtil;
import unnamed.PrefsUtil;
import unnamed.QuickSearchAdapter;
import unnamed.SearchBook;
import unnamed.SearchBookAdapter;
import unnamed.SearchHistoryDao;
import unnamed.SearchListLoader;
import unnamed.StatisticsUtil;

/**
 * Serves as its own click, scroll, list-item and ad listener; the ad callback methods at the end
 * have empty bodies.
 */
public class BookSearchNewActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdCallback {
    /**
     * Holds every page of the current search in arrival order; resultAdapter is built on this same
     * list, so it is cleared and appended in place and never replaced.
     */
    private List<SearchBook> results = new ArrayList<>();
    /**
     * Page length; updateResultView also compares against a literal 20 rather than this field.
     */
    private int pageSize = 20;
    /**
     * Page being requested; the loader thread reads this field, not an argument.
     */
    private int pageIndex = 1;
    /**
     * Size of results at the previous updateResultView call; an unchanged size means the last page
     * added nothing.
     */
    private int loadedCount = 0;
    /**
     * Set on any scroll state change and cleared once a load starts, so onScroll calls made during
     * layout, with the list already at its end, don't start a load.
     */
    private boolean userScrolled = false;
    private Handler loadHandler;
    private Animation shakeAnimation;
    private String keyword = "";
    private HotKeywordLoader keywordLoader;
    private SearchHistoryDao keywordDao;
    private QuickSearchAdapter quickSearchAdapter;
    private SearchListLoader resultLoader;
    private SearchBookAdapter resultAdapter;
    private EditText searchEdit;
    private LinearLayout adContainer;
    private ImageButton searchButton;
    private ListView quickSearchList;
    private List<HotKeyword> quickSearchItems;
    private View resultLayout;
    private View hotkeyLayout;
    private List<String> hotKeywords;
    private KeywordsFlow keywordsFlow;
    private ListView resultList;
    private ImageView clearButton;
    /**
     * Set before a hot keyword is written into the field, so the text watcher skips the suggestion
     * list for that one change.
     */
    private boolean suppressQuickSearch;
    private View footerView;
    private TextView footerTips;
    /**
     * True from loadPage until the matching 1002 message arrives; onScroll requests nothing while
     * it is set.
     */
    private boolean loadingMore;
    /**
     * Number of results with dependType 1 received so far in this search; passed to the loader and
     * reset to 0 by a page 1 request.
     */
    private int dependCount = 0;
    /**
     * Bumped by each page 1 request; every loader thread tags its reply with the value it
     * captured, so replies from older searches can be recognised.
     */
    private int searchCount = 0;
    private GDTAdUtil gdtAdHelper;
    private TTDialogImpl ttAdHelper;
    private boolean bannerRequested;//判断是否加载广告
    private int bannerType;//广告的类型
    /**
     * Subscription for the periodic banner refresh; onPause disposes it and onResume starts a new
     * one only when it exists and is disposed.
     */
    private Disposable ttBannerTimer;
    private ConfirmDialog confirmDialog;
    /**
     * On confirm, opens the plugin list with request code 10001; onActivityResult reruns the
     * search when that screen returns -1.
     */
    private ConfirmDialog.DialogListener dialogListener = new ConfirmDialog.DialogListener() {

        @Override
        public void onDialogClick(int id) {
            if (id == ConfirmDialog.CANCEL) {
                confirmDialog.dismiss();
            } else {
                confirmDialog.dismiss();
                Intent intent = new Intent(BookSearchNewActivity.this, PlugListActivity.class);
                intent.putExtra("backPackageName", "com.evrotia.transcodingplugin");
                startActivityForResult(intent, 10001);
            }
        }
    };

    /**
     * Handler(Callback) without a Looper binds to the looper of the constructing thread, the main
     * thread for an activity, so the callback may touch views.
     */
    public BookSearchNewActivity() {
        loadHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every message, even a dropped one, re-enables the search button.
                searchButton.setEnabled(true);
                switch (msg.what) {
                    // Hot keywords arrive as a list of strings; a null or empty list leaves the
                    // keyword cloud as it is.
                    case 1000:
                        if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                            hotKeywords = (List<String>) msg.obj;
                            showKeywords();
                        }
                        loadCount++;
                        break;
                    case 1002:
                        // arg1 tells which search asked for the page: a late page of an earlier
                        // search is dropped.
                        if (msg.arg1 != searchCount) {
                            break;
                        }
                        // Clearing the flag lets onScroll ask for the next page.
                        loadingMore = false;
                        if (msg.obj != null && !((List<?>) msg.obj).isEmpty()) {
                            for (SearchBook k : (List<SearchBook>) msg.obj) {
                                // Results with dependType 1 are counted so the next page request
                                // can pass the running total to the loader.
                                if (1 == k.dependType) {
                                    dependCount++;
                                }
                                Log.i("search", k.BookName);
                            }
                            results.addAll((List<SearchBook>) msg.obj);
                        }
                        // Runs for an empty page too, so the footer can switch to its "none" or
                        // "no more" text.
                        updateResultView();
                        loadCount++;
                }
                // Returning false lets Handler's own handleMessage run as well; this class does
                // not override it.
                return false;
            }
        });
    }

    private volatile int loadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search_top);
        keywordDao = new SearchHistoryDao(this);
        initViews();
        loadInitialData();
        Intent intent = getIntent();
        // A keyword passed in by the caller starts a page 1 search at once, with hot keywords and
        // suggestions hidden.
        String word = intent.getStringExtra("keyword");
        if (word != null) {
            // setText fires SearchTextWatcher, which may show the suggestion list; hiding it a few
            // lines below undoes that.
            searchEdit.setText(word);
            keyword = word;
            StatisticsUtil.onEvent(this, "search_text", "top_hot:" + keyword);
            results.clear();
            hotkeyLayout.setVisibility(View.GONE);
            quickSearchList.setVisibility(View.GONE);
            loadPage(1, pageSize);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onResume(this);
        // A timer disposed by onPause is replaced by a new one; if the timer was never created, no
        // banner refresh starts here.
        if (ttBannerTimer != null && ttBannerTimer.isDisposed()) {
            loadTTBanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPause(this);
        if (ttBannerTimer != null && !ttBannerTimer.isDisposed()) {
            ttBannerTimer.dispose();
        }
    }

    /**
     * Starts three independent loads: hot keywords on a thread, history sync on a thread when
     * needed, and the ad config on an Rx stream.
     */
    private void loadInitialData() {
        startKeywordLoader();
        syncSearchData();
        loadBannerConfig();
    }

    private void doSearch() {
        // Resetting loadedCount makes the next updateResultView compare the new result count
        // against 0.
        loadedCount = 0;
        keyword = searchEdit.getText().toString();
        // Empty input sends no request; the field shakes and a toast is shown instead.
        if (!TextUtils.isEmpty(keyword)) {
            StatisticsUtil.onEvent(this, "search_text", "top:" + keyword);
            results.clear();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard through the focused view's window token before the results
            // appear.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            loadPage(1, pageSize);
            hotkeyLayout.setVisibility(View.GONE);
        } else {
            // While shakeAnimation is null, the shake is loaded from resources on each empty
            // search.
            if (shakeAnimation == null) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                searchEdit.setAnimation(animation);
                searchEdit.startAnimation(animation);
            } else {
                searchEdit.startAnimation(shakeAnimation);
            }
            Toast.makeText(this, getString(R.string.search_no_input), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search button and the bookshelf icon both run the same search.
            case R.id.ibt_book_search:
                doSearch();
                break;
            case R.id.iv_store_bookshelf:
                doSearch();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.layout_out:
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.requestFocusFromTouch();
                break;
            case R.id.iv_search_delete:
                // Clearing the text fires the watcher as well; results are not cleared here, so
                // the result list keeps its data while hidden.
                searchEdit.setText("");
                v.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                hotkeyLayout.setVisibility(View.VISIBLE);
                keywordsFlow.go2Show(1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer view sits at index results.size(), so this check keeps footer clicks from
        // reading past the list.
        if (position < results.size()) {
            // dependType 1 books open through an implicit intent action with request 10002; all
            // others open BookDetailActivity with a BookItem copy and request 32021.
            if (1 == results.get(position).dependType) {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("bookId", results.get(position).BookId);
                intent.setAction("com.evrotia.transcode.bookdetail");
                PrefsUtil.putBoolean(ReaderApplication.getInstance(), "CURRENT_READ", "CURRENT_READ", true);
                startActivityForResult(intent, 10002);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_sllow_out);
            } else {
                BookItem book = new BookItem();
                book.BookId = results.get(position).BookId;
                book.BookName = results.get(position).BookName;
                book.Author = results.get(position).Author;
                book.Webface = results.get(position).Webface;
                Intent intent = new Intent(BookSearchNewActivity.this, BookDetailActivity.class);
                intent.putExtra("bookInfo", book);
                startActivityForResult(intent, 32021);
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state change, including the end of a fling, arms the next bottom-of-list load.
        userScrolled = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end is reached when the last visible index plus one equals the total, a count that
        // includes the footer; for example 21 rows (20 books plus footer) with 8 shown from index
        // 13.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore && userScrolled) {
            loadingMore = true;
            ((ImageView) footerView.findViewById(R.id.iv_super_search))
                    .setVisibility(View.GONE);
            ((TextView) (view.findViewById(R.id.tv_foot_tips)))
                    .setText(R.string.consumer_loading);
            // Incremented before the request; loadPage hands it on to the pageIndex field that
            // startResultLoader reads.
            pageIndex = pageIndex + 1;
            loadPage(pageIndex, pageSize);
            // Disarms until the user scrolls again, so one bottom reach asks for one page.
            userScrolled = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 20232 from the plain detail screen returns to MainActivity on tab 0 and closes
        // this screen.
        if (requestCode == 32021 && resultCode == 20232) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
            finish();
        } else if (requestCode == 10001 && -1 == resultCode) {
            onClick(searchButton);
        } else if (10002 == requestCode && 10003 == resultCode) {
            // A 10003 result from the other detail screen leaves a flag asking the bookshelf to
            // refresh.
            PrefsUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_bookrack", true);
        }
    }

    /**
     * Finds the views, wires the listeners and sets up both ad helpers on adContainer.
     */
    private void initViews() {
        resultLayout = findViewById(R.id.lo_search_result);
        hotkeyLayout = findViewById(R.id.lo_search_hotkey);
        footerView = LayoutInflater.from(this).inflate(R.layout.item_foot_search, null);
        footerTips = (TextView) footerView.findViewById(R.id.tv_foot_tips);
        searchButton = (ImageButton) findViewById(R.id.ibt_book_search);
        searchEdit = (EditText) findViewById(R.id.ed_book_search);
        keywordsFlow = (KeywordsFlow) findViewById(R.id.lo_keywords);
        clearButton = (ImageView) findViewById(R.id.iv_search_delete);
        resultList = (ListView) findViewById(R.id.lv_search_list);
        quickSearchList = (ListView) findViewById(R.id.lv_quick_search);
        findViewById(R.id.layout_out).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The footer is added before any adapter is set; older ListView versions accept
        // addFooterView only before setAdapter.
        resultList.addFooterView(footerView);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);

        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(this);
        // Only key events with ENTER start a search; editor actions sent with a null event are
        // ignored, and the event is never consumed.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    doSearch();
                    return false;
                }
                return false;
            }
        });

        // Both ad helpers are given adContainer and this activity as their callback target.
        gdtAdHelper = new GDTAdUtil(this, adContainer);
        gdtAdHelper.setAdCallback(this);
        ttAdHelper = new TTDialogImpl(this, this, 1, TTDialogImpl.BANNER_TT_SEARCH_ID);
        ttAdHelper.setLayout(adContainer);
    }


    /**
     * Fetches the ad config keyed "api_shl_banner_new" and handles it on the main thread; each
     * provider type sets a bannerType code and banner id, and loads only when gdtAdHelper.ad() is
     * true.
     */
    private void loadBannerConfig() {

        AdUtils.loadApi(ApiReBean.class, "api_shl_banner_new")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                               @Override
                               public void accept(Object apiReBean) {

                                   handleBanner((ApiReBean) apiReBean);
                               }

                               public void handleBanner(ApiReBean apiReBean) {
                                   if (apiReBean == null) {
                                       return;//为防止空指针，所以加了一个判断,如果是null就不再向下执行程序了;
                                   }
                                   LogUtil.log("type->" + apiReBean.type);
                                   // A "failure" config hides the ad area; a null config returns
                                   // earlier and leaves it as laid out.
                                   if (apiReBean.type.equals("failure")) {
                                       adContainer.setVisibility(View.GONE);
                                       return;
                                   }

                                   apiReBean.type = "jrtt";//屏蔽广点通广告

                                   // The checks below see the value just assigned, not the one
                                   // fetched.
                                   if (apiReBean.type.equals("gdp")) {
                                       if (gdtAdHelper.ad()) {
                                           bannerType = 0;
                                           bannerRequested = true;
                                           gdtAdHelper.loadBanner(bannerRequested, bannerType, GDTAdUtil.BANNER_ID);
                                       }
                                   } else if (apiReBean.type.equals("jrtt")) {
                                       // This branch starts the repeating timer instead of a
                                       // single banner load.
                                       if (gdtAdHelper.ad()) {
                                           loadTTBanner();
                                       }
                                   } else if (apiReBean.type.equals("bd")) {

                                       if (gdtAdHelper.ad()) {
                                           bannerType = 2;
                                           bannerRequested = true;
                                           gdtAdHelper.loadBanner(bannerRequested, bannerType, GDTAdUtil.BANNER_BD_BOOKSHELF_ID);
                                       }
                                   } else if ("ht".equals(apiReBean.type)) {
                                       if (gdtAdHelper.ad()) {
                                           bannerType = 4;
                                           bannerRequested = true;
                                           gdtAdHelper.loadBanner(bannerRequested, bannerType, GDTAdUtil.BANNER_HT_BOOKSHELF_ID);
                                       }
                                   } else if ("wm".equals(apiReBean.type)) {
                                       if (gdtAdHelper.ad()) {
                                           bannerType = 5;
                                           bannerRequested = true;
                                           gdtAdHelper.loadBanner(bannerRequested, bannerType, GDTAdUtil.BANNER_BOOKSHELF_ID_WM);
                                       }
                                   } else if ("mt".equals(apiReBean.type)) {
                                       if (gdtAdHelper.ad()) {
                                           bannerType = 6;
                                           bannerRequested = true;
                                           gdtAdHelper.loadBanner(bannerRequested, bannerType, null);
                                       }
                                   }
                               }
                           }, new Consumer() {
                               @Override
                               public void accept(Object throwable) {
                                   handleBannerError((Throwable) throwable);
                               }

                               // Errors are only logged; the ad area keeps its layout visibility.
                               public void handleBannerError(Throwable throwable) {
                                   LogUtil.log("setBannerData accept 2>>" + throwable.getMessage());
                               }
                           }
                );
    }

    /**
     * interval(0, 30, SECONDS) fires at once and then every 30 seconds; each tick is delivered on
     * the main thread and asks ttAdHelper for a fresh banner.
     */
    private void loadTTBanner() {
        Log.e("BookShelfBannerView", "loadTT()");

        ttBannerTimer = Observable.interval(0L, 30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        handleTimerTick((Long) o);
                    }

                    public void handleTimerTick(Long aLong) {
                        ttAdHelper.loadBannerAd();
                    }
                });
    }

    /**
     * The loader gets loadHandler; the handler's 1000 branch expects a list of keyword strings.
     */
    private void startKeywordLoader() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The keywordLoader field is assigned on this worker thread.
                keywordLoader = new HotKeywordLoader(loadHandler);
                keywordLoader.loadHotKeywords();
            }
        }).start();
    }

    /**
     * Looks up stored history entries matching the typed text; no match hides the suggestion list.
     */
    private void showQuickSearch(String keyword) {
        List<HotKeyword> items = keywordDao.queryByKeyword(keyword);
        if (items == null || items.isEmpty()) {
            quickSearchList.setVisibility(View.GONE);
        } else {
            // The first call builds the adapter on a private copy list; later calls refill that
            // same list in place so the adapter sees the change.
            if (quickSearchAdapter == null) {
                quickSearchItems = new ArrayList<>();
                quickSearchItems.addAll(items);
                quickSearchAdapter = new QuickSearchAdapter(this, quickSearchItems);
                quickSearchList.setAdapter(quickSearchAdapter);
                quickSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Runs a page 1 search for the chosen suggestion, the same steps as a
                        // keyword passed in to onCreate.
                        loadedCount = 0;
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        String word = quickSearchItems.get(position).keyStr;
                        searchEdit.setText(word);
                        BookSearchNewActivity.this.keyword = word;
                        StatisticsUtil.onEvent(BookSearchNewActivity.this, "search_text", "top_hot:" + BookSearchNewActivity.this.keyword);
                        results.clear();
                        hotkeyLayout.setVisibility(View.GONE);
                        // setText above fires the watcher, which shows the list again, so it is
                        // hidden afterwards.
                        quickSearchList.setVisibility(View.GONE);
                        loadPage(1, pageSize);
                    }
                });
            } else {
                quickSearchItems.clear();
                quickSearchItems.addAll(items);
                quickSearchAdapter.notifyDataSetChanged();
            }
            quickSearchList.setVisibility(View.VISIBLE);
        }
    }

    private void syncSearchData() {
        // Syncs only when the history store reports it is needed; the sync runs on its own thread.
        if (new SearchHistoryDao(this).needsSync()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new DataSyncTask(BookSearchNewActivity.this).sync();
                }
            }).start();
        }
    }

    private void showKeywords() {
        // Called from the handler once a non-empty keyword list has arrived.
        if (!hotKeywords.isEmpty()) {
            // Sets the keyword cloud's animation duration to 800 ms.
            keywordsFlow.setDuration(800L);
            keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadedCount = 0;
                    if (v instanceof TextView) {
                        // Set before setText so the watcher's one call for this change skips the
                        // suggestion list.
                        suppressQuickSearch = true;
                        searchEdit.setText(((TextView) v).getText().toString());
                        keyword = ((TextView) v).getText().toString();
                        results.clear();
                        hotkeyLayout.setVisibility(View.GONE);
                        loadPage(1, pageSize);
                    }
                }
            });
            feedKeywords(keywordsFlow, hotKeywords);
            // go2Show(1) is the same call the clear button uses to show the cloud again.
            keywordsFlow.go2Show(1);
        }
    }

    /**
     * Feeds the keywords one at a time in list order.
     */
    private static void feedKeywords(final KeywordsFlow keywordsFlow, List<String> keywords) {
        for (int i = 0; i < keywords.size(); i++) {
            keywordsFlow.feedKeyword(keywords.get(i));
        }
    }

    private void startResultLoader(final String dependFilter) {
        // The search number is captured when the thread is created; the other fields are read
        // later, when it runs.
        final int search = searchCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Captures the current pageIndex, keyword and dependCount when the thread runs,
                // not when it is created; loadPage updates them first.
                resultLoader = new SearchListLoader(loadHandler, pageIndex, pageSize, keyword, dependFilter, dependCount) {
                    @Override
                    protected void showSearchList(List<SearchBook> result) {
                        // arg1 carries the captured search number, which the handler compares with
                        // searchCount.
                        loadHandler.obtainMessage(1002, search, 0, result).sendToTarget();
                    }
                };
                resultLoader.loadSearchList();
            }
        }).start();
    }

    /**
     * The page asked for becomes the pageIndex field the loader reads, and page 1 (a new search)
     * starts the transcoded count again and counts a new search; pageSize is ignored, the loader
     * reads the field. Setting loadingMore here blocks scroll-triggered loads until message 1002
     * arrives.
     */
    private void loadPage(int pageIndex, int pageSize) {
        loadingMore = true;
        this.pageIndex = pageIndex;
        if (pageIndex == 1) {
            dependCount = 0;
            searchCount++;
        }
        // The filter passed to the loader is "1" when transcoding is enabled and "0" otherwise.
        if (ReaderApplication.getInstance().isTranscodeEnabled()) {
            startResultLoader("1");
        } else {
            startResultLoader("0");
        }
    }

    /**
     * Shows the results and sets the footer from how many rows the last page added.
     */
    private void updateResultView() {
        // The adapter is created on the first page and reused, since results is kept in place.
        if (resultAdapter == null) {
            resultAdapter = new SearchBookAdapter(this, results);
            resultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
        resultLayout.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        // Example: a first page of 20 sets loadedCount from 0 to 20; an empty next page finds 20
        // == 20 and shows "no more"; a search with 0 results finds 0 == 0 and shows "none".
        if (loadedCount == results.size()) {
            if (loadedCount == 0) {
                footerTips.setText(R.string.book_search_none);
            } else {
                footerTips.setText(R.string.book_search_no_more);
            }
            resultList.setFooterDividersEnabled(false);
        } else {
            loadedCount = results.size();
        }
        // A single short page, such as 7 results, leaves loadedCount at 7 and hides the footer;
        // its text and image are still set for the two transcoding cases.
        if (loadedCount > 0 && loadedCount < 20) {
            footerView.setVisibility(View.GONE);
            if (ReaderApplication.getInstance().isTranscodeEnabled()) {
                ((ImageView) footerView.findViewById(R.id.iv_super_search))
                        .setVisibility(View.GONE);
                footerTips.setText(R.string.book_search_no_more);
                footerView.setClickable(false);
            } else {
                ((ImageView) footerView.findViewById(R.id.iv_super_search))
                        .setVisibility(View.VISIBLE);
                footerTips.setText(R.string.search_no_more);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clicking the footer does nothing
                    }
                });
            }
        }
    }

    /**
     * The helpers write banners into adContainer themselves, so these callbacks have nothing to do
     * here.
     */
    @Override
    public void onAdLoad(int bannerType, String data) {

    }

    @Override
    public void lonLoadTTNativtView(View adView, List<View> clickViewList, List<View> creativeViewList, TTNativeAd nad) {

    }

    @Override
    public void onLoadTTReward(TTRewardVideoAd mttRvAd) {

    }

    @Override
    public void onLoadView(View adView) {

    }

    /**
     * Shows or hides the hot keywords, suggestions and clear button after every edit, including
     * setText calls made by this class.
     */
    class SearchTextWatcher implements TextWatcher {

        private SearchTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                // With an empty field, hot keywords come back only when there are no results;
                // otherwise the results stay visible.
                if (results.isEmpty()) {
                    loadedCount = 0;
                    hotkeyLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }
                clearButton.setVisibility(View.GONE);
                quickSearchList.setVisibility(View.GONE);
            } else {
                if (!suppressQuickSearch) {
                    quickSearchList.setVisibility(View.VISIBLE);
                    showQuickSearch(searchEdit.getText().toString());
                }
                // The flag is cleared after one change, so later typing shows suggestions again.
                suppressQuickSearch = false;
                clearButton.setVisibility(View.VISIBLE);
            }
            // The search button is re-enabled after every edit.
            searchButton.setEnabled(true);
        }


        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
