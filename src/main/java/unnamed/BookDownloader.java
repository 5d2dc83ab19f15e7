package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Fetches a book's chapter catalogue and keeps it beside the book's downloaded chapters.
 */
public class BookDownloader extends Thread {
	public static final String CATALOG_FILE = "catalog.t";
	private Context context;
	private int bookId;
	/** When false, a catalogue already kept is not fetched again. */
	private boolean overwrite;

	public BookDownloader(Context context, int bookId, Handler handler, boolean overwrite) {
		this.context = context;
		this.bookId = bookId;
		this.overwrite = overwrite;
	}

	@Override
	public void run() {
		download();
	}

	/** True when the catalogue is kept. */
	public boolean download() {
		// The catalogue lives at cacheDir + bookId + "/catalog.t", beside the chapters.
		String dir = ChapterDownloadThread.cacheDir + bookId + "/";
		// An empty catalogue file counts as missing and is fetched again.
		if (!overwrite && !StringUtil.isEmpty(FileStorage.read(dir + CATALOG_FILE))) {
			return true;
		}
		Map<String, Object> params = ApiClient.newParams();
		params.put("ggid", PrefsUtil.getString(context, "ggid"));
		params.put("book_id", bookId);
		ApiResponse res = ApiClient.get(ApiPath.CATALOG, params, false, null);
		// A missing, failed or empty reply leaves any older catalogue untouched and returns false.
		if (res == null || !res.Success || StringUtil.isEmpty(res.Content)) {
			return false;
		}
		return FileStorage.write(dir, CATALOG_FILE, res.Content, false);
	}
}
