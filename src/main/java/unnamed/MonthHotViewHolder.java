/*
 * Shows a titled vertical list of monthly packages with a "more" link. Tapping an entry wraps its
 * BookId as a string area id in an AreaInfo and opens MonthDetailActivity; the link opens
 * MonthAreaActivity. Entries come from bind, which passes a non-empty list to the adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MonthAreaActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.view.FullyLinearLayoutManager;

import java.util.List;

public class MonthHotViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView moreView;
    private ImageView freeIcon;
    private RecyclerView recyclerView;
    private List<BookItem> books;
    private BookListAdapter adapter;
    private View rootView;
    private Activity activity;

    public MonthHotViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        rootView = itemView;
        initViews();
    }

    private void initViews() {
        freeIcon = (ImageView) rootView.findViewById(R.id.tv_index_free);
        titleView = (TextView) rootView.findViewById(R.id.tv_hot_title);
        moreView = (TextView) rootView.findViewById(R.id.boy_hot_more);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(activity));
        // books is still null here; bind supplies the list through setBooks.
        adapter = new BookListAdapter(activity, books, 0);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads the books field, which bind sets only for a non-empty list, so positions
                // match the list last given to the adapter.
                BookItem book = books.get(position);
                int bookId = book.BookId;
                AreaInfo ai = new AreaInfo();
                ai.area_id = String.valueOf(bookId);
                Intent intent = new Intent(activity,
                        MonthDetailActivity.class);
                intent.putExtra("data", ai);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.alpha_out);
            }
        });

        // The link text comes from a fixed string resource and does not depend on bind.
        moreView.setText(activity.getString(R.string.tv_more_month));
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MonthAreaActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        });

    }

    public void bind(BoutiqueBook boutiqueBook) {
        titleView.setText(boutiqueBook.title);
        // A null or empty list changes only the title and keeps the previous entries and adapter
        // contents.
        if (boutiqueBook.list != null && boutiqueBook.list.size() > 0) {
            books = boutiqueBook.list;
            adapter.setBooks(books);
        }
    }

}
