package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * A book as the server sends it and as the shelf stores it.
 */
public class BookItem implements Serializable {
	public int BookId;
	public String BookName;
	public String Author;
	public String Webface;
	public String Detail;
	public int MaxMenuId;
	/** 1 for a book of the server, which the favourites sync sends. */
	public int type;
	public boolean isDelete;
	/**
	 * Kept as a string; BookComparator orders the shelf by it as text, latest first.
	 */
	public String addTime;
	public String currentMenu;
	public String unReadInfo;
	public String nativeFilePath;
	/**
	 * Store entries: what a tap opens ("0" a book ... "7" a url), its url and title, the amount
	 * shown under it and the books it groups.
	 */
	public String typeSort;
	public String url;
	public String title;
	public String scsid;
	public String allordermoney;
	public List<BookItem> list;
}
