/*
 * Runs the three-tab home screen: tabs and containers are arrays in the same order, and showTab
 * shows one container and selects its tab. The shelf list is filled from the saved books at
 * creation, and again in onResume once the refresh flag is set. The store tab is built the first
 * time it is shown, and its sections arrive on storeHandler. The user tab adds its fragment once.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.FragmentUser;

import java.util.List;

import unnamed.BookCollectionTask;
import unnamed.BookItem;
import unnamed.BoutiqueBook;
import unnamed.BoutiqueBookIndexLoader;
import unnamed.PrefsUtil;
import unnamed.StringUtil;

/**
 * The home screen: tab 0 the bookshelf, 1 the store, 2 the user centre, chosen by the "index"
 * extra. The search button is iv_search.
 */
public class MainActivity extends BaseActivity {

    /**
     * Same order as containers: index i of both arrays belongs to one tab, which showTab relies
     * on.
     */
    private View[] tabs;
    private View[] containers;
    private ArrayAdapter<String> bookshelfAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ListView bookshelf = (ListView) findViewById(R.id.lv_bookshelf);
        bookshelfAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        bookshelf.setAdapter(bookshelfAdapter);
        containers = new View[]{bookshelf, findViewById(R.id.rv_store), findViewById(R.id.fl_user)};
        tabs = new View[]{findViewById(R.id.tab_bookshelf), findViewById(R.id.tab_store), findViewById(R.id.tab_user)};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of i, so each listener keeps its own tab number.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BookSearchNewActivity.class));
            }
        });
        loadBooks();
        // Runs after the arrays exist, since showTab indexes them; an index outside 0 to 2 leaves
        // every container hidden and no tab selected.
        showTab(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A change to the shelf sets the flag: the books are read again once and the flag cleared.
        if (PrefsUtil.getBoolean(this, "bookrack", "refresh_bookrack")) {
            PrefsUtil.putBoolean(this, "bookrack", "refresh_bookrack", false);
            loadBooks();
        }
    }

    /** The saved books of the stored ggid, or of "tourist" when there is none. */
    private void loadBooks() {
        String ggid = PrefsUtil.getString(this, "ggid");
        List<BookItem> books = new BookCollectionTask(this, StringUtil.isEmpty(ggid) ? "tourist" : ggid).getBooks();
        // Clearing first stops a reload from listing names twice; a null list leaves the shelf
        // empty.
        bookshelfAdapter.clear();
        if (books != null) {
            for (BookItem book : books) {
                bookshelfAdapter.add(book.BookName);
            }
        }
    }

    /**
     * Null until the store tab is first shown; showTab treats null as meaning the store has not
     * been loaded yet.
     */
    private StoreAdapter storeAdapter;

    private final Handler storeHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // 12033 carries the list of sections from BoutiqueBookIndexLoader.
            if (msg.what == 12033) {
                storeAdapter.setSections((List<BoutiqueBook>) msg.obj);
            }
        }
    };

    /** The store tab: the sections of the first page, loaded off the main thread. */
    private void loadStore() {
        storeAdapter = new StoreAdapter(this);
        RecyclerView store = (RecyclerView) findViewById(R.id.rv_store);
        store.setLayoutManager(new LinearLayoutManager(this));
        store.setAdapter(storeAdapter);
        // The loader is built on a separate thread; storeHandler was created on the main thread,
        // so its 12033 message is handled there, and setSections runs on the UI thread.
        new Thread() {
            @Override
            public void run() {
                new BoutiqueBookIndexLoader(MainActivity.this, storeHandler, 0, 1, false);
            }
        }.start();
    }

    /** Shows the container of the tab at index and hides the others. */
    public void showTab(int index) {
        // Loading comes before the visibility loop, so the adapter is in place when the store
        // becomes visible.
        if (index == 1 && storeAdapter == null) {
            loadStore();
        }
        for (int i = 0; i < containers.length; i++) {
            containers[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs[i].setSelected(i == index);
        }
        // The lookup by container id stops repeated visits to tab 2 from stacking new fragments.
        if (index == 2 && getFragmentManager().findFragmentById(R.id.fl_user) == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_user, new FragmentUser()).commit();
        }
    }
}
