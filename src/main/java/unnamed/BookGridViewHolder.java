/*
 * Shows a section with one highlighted book above a two-column grid of the remaining books. bind
 * fills the highlight from the first entry, then passes the adapter a new list that holds the
 * other entries. The grid's click listener reads the books field when tapped, so grid positions
 * refer to that shortened copy. A tap on the highlight area opens the first entry of the list
 * given to the most recent bind.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.view.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BookGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView coverView;
    private TextView titleView;
    private ImageView hotCover;
    private TextView nameView;
    private TextView typeView;
    private TextView introView;
    private RelativeLayout container;
    private RecyclerView recyclerView;
    private List<BookItem> books;
    private BookListAdapter adapter;
    private View rootView;
    private Activity activity;
    private int screenWidth;

    public BookGridViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        rootView = itemView;
        screenWidth = PathConfig.get(activity).getScreenWidth();
        initViews();
    }

    private void initViews() {
        coverView = (ImageView) rootView.findViewById(R.id.iv_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        hotCover = (ImageView) rootView.findViewById(R.id.iv_index_hot);
        nameView = (TextView) rootView.findViewById(R.id.tv_index_name);
        typeView = (TextView) rootView.findViewById(R.id.tv_index_type);
        introView = (TextView) rootView.findViewById(R.id.tv_index_intro);
        container = (RelativeLayout) rootView.findViewById(R.id.lo_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new FullyGridLayoutManager(activity, 2));
        // books is still null here; bind supplies the real list later through setBooks.
        adapter = new BookListAdapter(activity, books, 1);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.setClass(activity, BookDetailActivity.class);
                // Positions index the copy without the first entry, so grid position 0 is entry 1
                // of the bound list.
                intent.putExtra("bookInfo", books.get(position));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });
    }

    public void bind(BoutiqueBook boutiqueBook) {
        final List<BookItem> list = boutiqueBook.list;
        titleView.setText(boutiqueBook.title);
        // With a null or empty list only the title changes; the highlight, grid and listeners keep
        // their previous content.
        if (list != null && list.size() > 0) {

            books = new ArrayList<>();
            // The first book fills the highlight; with exactly one book the grid gets an empty
            // list.
            if (list.size() > 0) {
                // The cover is a quarter of the screen wide with a 3:4 shape, and the division
                // runs before the multiplication. For example, 1080 gives 270 by 360, while 1000
                // gives 250 by 332, since 250 / 3 is 83.
                int itemWidth = screenWidth / 4;
                int itemHeight = itemWidth / 3 * 4;
                ViewGroup.LayoutParams params = hotCover.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                hotCover.setLayoutParams(params);

                BookItem item = list.get(0);
                nameView.setText(item.BookName);
                introView.setText(item.allordermoney);
                typeView.setText(item.Detail);
                Glide.with(activity).load(item.Webface).placeholder(R.drawable.img_default).error(R.drawable.img_default).into(hotCover);
                // Copies the whole list and then drops the first entry, leaving the caller's list
                // unchanged.
                books.addAll(list);
                books.remove(0);
                // The listener captures this bind's list, so it always opens that list's first
                // entry.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bookInfo", list.get(0));
                        intent.setClass(activity, BookDetailActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
            // The adapter gets the new list object, which replaces the one from any earlier bind.
            adapter.setBooks(books);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
