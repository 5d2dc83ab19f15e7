/*
 * Shows one book, passed as the serializable "bookInfo" extra, and lets the user save it to the
 * shelf. Saving runs BookCollectionTask for the stored ggid. When the task reports 1005, the
 * screen sets the bookrack refresh flag that MainActivity reads in onResume, returns 20232 and
 * finishes.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrotia.bookv4.R;

import java.util.Collections;

import unnamed.BookCollectionTask;
import unnamed.BookItem;
import unnamed.PrefsUtil;
import unnamed.StringUtil;

/**
 * A book's details from the "bookInfo" extra; "add to bookshelf" saves it and returns 20232.
 */
public class BookDetailActivity extends BaseActivity {

    private BookItem book;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1005: the shelf file is written.
            if (msg.what == 1005) {
                // Without this flag the home shelf keeps its old list, because MainActivity only
                // reloads when the flag is set.
                PrefsUtil.putBoolean(BookDetailActivity.this, "bookrack", "refresh_bookrack", true);
                setResult(20232);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        // The extra is required: the fields below are read from it with no null check.
        book = (BookItem) getIntent().getSerializableExtra("bookInfo");
        ((TextView) findViewById(R.id.tv_book_name)).setText(book.BookName);
        ((TextView) findViewById(R.id.tv_book_author)).setText(book.Author);
        ((TextView) findViewById(R.id.tv_book_detail)).setText(book.Detail);
        Glide.with(this).load(book.Webface)
                .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
                .into((ImageView) findViewById(R.id.iv_book_cover));
        findViewById(R.id.bt_add_bookshelf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToBookshelf();
            }
        });
    }

    private void addToBookshelf() {
        String ggid = PrefsUtil.getString(this, "ggid");
        book.type = 1;
        // A missing or empty ggid saves under "tourist", the key that MainActivity.loadBooks also
        // falls back to, so the book appears on the shelf either way; 1 is the task's only
        // parameter.
        new BookCollectionTask(this, Collections.singletonList(book),
                StringUtil.isEmpty(ggid) ? "tourist" : ggid, handler).execute(new Integer[]{1});
    }
}
