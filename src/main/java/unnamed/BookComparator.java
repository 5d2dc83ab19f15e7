package unnamed;

import java.util.Comparator;

/**
 * The shelf's order: the latest added first.
 */
public class BookComparator implements Comparator<BookItem> {

	@Override
	public int compare(BookItem a, BookItem b) {
		String x = a.addTime == null ? "" : a.addTime;
		String y = b.addTime == null ? "" : b.addTime;
		// Compared as text, so addTime needs a sortable form; a missing one sorts last.
		return y.compareTo(x);
	}
}
