/*
 * Shows books in one layout, picked by the type given at construction: type 1 uses the grid cell,
 * any other value the row. onBindViewHolder fills the name and loads the cover through Glide, with
 * placeholder and error drawables. It sets author and detail only when the layout has them, and it
 * attaches a click handler that reads the holder's position when tapped. setBooks swaps the list
 * and refreshes every row.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.List;

/**
 * The books of a store section in a RecyclerView: type 0 a row (cover, name, author, detail),
 * type 1 a grid cell (cover, name). A tap reports the position to the OnItemClickListener.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private Activity activity;
	private List<BookItem> books;
	/**
	 * 1 picks the grid cell; any other value picks the row.
	 */
	private int type;
	private OnItemClickListener listener;

	public BookListAdapter(Activity activity, List<BookItem> books, int type) {
		this.activity = activity;
		this.books = books;
		this.type = type;
	}

	public void setBooks(List<BookItem> books) {
		this.books = books;
		// Refreshes all rows, since the whole list is replaced.
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return books == null ? 0 : books.size();
	}

	@Override
	public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so every holder gets the same layout.
		View view = LayoutInflater.from(activity).inflate(
				type == 1 ? R.layout.item_book_grid : R.layout.item_book_list, parent, false);
		return new BookHolder(view);
	}

	@Override
	public void onBindViewHolder(final BookHolder holder, int position) {
		BookItem book = books.get(position);
		holder.name.setText(book.BookName);
		// In the grid layout tv_author is absent and findViewById gives null. detail is set only
		// together with author.
		if (holder.author != null) {
			holder.author.setText(book.Author);
			holder.detail.setText(book.Detail);
		}
		Glide.with(activity).load(book.Webface).placeholder(R.drawable.img_default).error(R.drawable.img_default_failed).into(holder.cover);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after binding still receives taps.
				if (listener != null) {
					// The position is read at tap time, so it stays correct after items move. It
					// can be NO_POSITION while the item is being removed.
					listener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	static class BookHolder extends RecyclerView.ViewHolder {
		ImageView cover;
		TextView name;
		TextView author;
		TextView detail;

		BookHolder(View view) {
			super(view);
			cover = (ImageView) view.findViewById(R.id.iv_cover);
			name = (TextView) view.findViewById(R.id.tv_name);
			author = (TextView) view.findViewById(R.id.tv_author);
			detail = (TextView) view.findViewById(R.id.tv_detail);
		}
	}
}
