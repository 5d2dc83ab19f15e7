package unnamed;

import android.content.Context;

import java.util.List;

/**
 * File names of the bookshelf: PREFIX + user + "_" + SUFFIX is the user's favourites file.
 */
public class StoragePath {
	public static final String BOOK_FILE_NAME = "books.dat";
	public static final String TEMP_FILE_NAME = "temp_books.dat";
	public static final String PREFIX = PathConfig.ROOT + "/user/";
	/**
	 * Same name as BOOK_FILE_NAME, so a user's file is PREFIX + user + "_books.dat".
	 */
	public static final String SUFFIX = BOOK_FILE_NAME;

	/** The folder of imported local book files. */
	public static String getDir(Context context) {
		return PathConfig.BASE_DIR + "native/";
	}

	/** Whether the book is on the current user's shelf. */
	public static boolean isBookStored(Context context, int bookId) {
		String ggid = PrefsUtil.getString(context, "ggid");
		List<BookItem> books = new BookCollectionTask(context,
				StringUtil.isEmpty(ggid) ? "tourist" : ggid).getBooks();
		if (books != null) {
			for (BookItem book : books) {
				if (book.BookId == bookId) return true;
			}
		}
		return false;
	}
}
