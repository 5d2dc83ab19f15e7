/*
 * Binds each HotKeyword's keyStr into an inflated item_quick_search row, reusing the row the
 * ListView passes back when it has one.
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
 * The suggestion rows of the search screen: one keyword each, from the list it is given.
 */
public class QuickSearchAdapter extends BaseAdapter {
	private Context context;
	private List<HotKeyword> items;

	public QuickSearchAdapter(Context context, List<HotKeyword> items) {
		this.context = context;
		// The list is kept by reference, so a caller that changes it and calls
		// notifyDataSetChanged updates the rows without a new adapter.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_quick_search, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_quick_search)).setText(items.get(position).keyStr);
		return convertView;
	}
}
