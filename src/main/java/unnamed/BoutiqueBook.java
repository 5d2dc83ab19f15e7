package unnamed;

import java.util.List;

/**
 * A section of the store: its title, its books and its kind, which names the holder that shows it
 * ("banner", "grid", "limit_free" or "month_hot").
 */
public class BoutiqueBook {
	public String title;
	/**
	 * A string kind, matched against the holder names above.
	 */
	public String type;
	public List<BookItem> list;
}
