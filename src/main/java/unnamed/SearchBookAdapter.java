/*
 * Fills one inflated item_search_book row per SearchBook with its name, author and detail text;
 * getItem hands back the SearchBook itself.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

/**
 * The result rows of the search screen: a book's name, author and detail, from the list it is
 * given.
 */
public class SearchBookAdapter extends BaseAdapter {
	private Context context;
	private List<SearchBook> books;

	public SearchBookAdapter(Context context, List<SearchBook> books) {
		this.context = context;
		// Held by reference, not copied, so edits to the caller's list show after
		// notifyDataSetChanged.
		this.books = books;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false takes the parent's layout params without
			// attaching the row; a non-null convertView is reused as is, so every text is set
			// again below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_book, parent, false);
		}
		SearchBook book = books.get(position);
		((TextView) convertView.findViewById(R.id.tv_book_name)).setText(book.BookName);
		((TextView) convertView.findViewById(R.id.tv_book_author)).setText(book.Author);
		((TextView) convertView.findViewById(R.id.tv_book_detail)).setText(book.Detail);
		return convertView;
	}
}
