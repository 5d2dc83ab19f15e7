package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

/**
 * The books of a banner page in its grid: a cover with the name under it. type names the cell
 * kind; the banner's 0, this cell, is the only one asked for.
 */
public class BookGridAdapter extends BaseAdapter {
	private Context context;
	private List<BookItem> books;

	public BookGridAdapter(Context context, List<BookItem> books, int type) {
		this.context = context;
		this.books = books;
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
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
		// A recycled view is reused as it is. Name and cover are both set again, so nothing from
		// the old book shows through.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_book_grid, parent, false);
		BookItem book = books.get(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(book.BookName);
		// Glide cancels the earlier load into a reused ImageView, so a late cover does not land in
		// the wrong cell.
		Glide.with(context).load(book.Webface).placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)
				.into((ImageView) view.findViewById(R.id.iv_cover));
		return view;
	}
}
