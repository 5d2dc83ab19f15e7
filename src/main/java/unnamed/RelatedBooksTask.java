/*
 * Loads the books related to one book id, cached under "book_related_list_" + bookId. A cached
 * list within the age limit is returned without any request. An older cached list is posted to the
 * handler as message 3 first, and then the server is asked, so message 3 can arrive twice.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelatedBooksTask extends BaseTask {
	private int bookId;
	private Gson gson = new GsonBuilder().create();
	private CacheManager cache = CacheManager.getInstance();
	private Handler handler;

	public RelatedBooksTask(Context context, Handler handler, int bookid) {
		bookId = bookid;
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadRelatedBooks();
	}

	@Override
	protected void onPostExecute(Object result) {
		showRelatedBooks((List<BookItem>) result);
	}

	protected List<BookItem> loadRelatedBooks(Void... params) {
		// For example, book 42 uses the key "book_related_list_42".
		String key = "book_related_list_" + bookId;
		String str = cache.getString(key);

		List<BookItem> relatedBooks = new ArrayList<BookItem>();
		if (!StringUtil.isEmpty(str)) {
			try {
				Type objectType = new TypeToken<List<BookItem>>() {
				}.getType();
				relatedBooks = gson.fromJson(str, objectType);
				// Returns the cache at once without querying the network when it is not older than
				// 120 minutes.
				if (!cache.isExpired(key, 120)) {
					return relatedBooks;
				}
				handler.obtainMessage(3, relatedBooks)
						.sendToTarget();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		Map<String, Object> bparams = ApiClient.newParams();
		bparams.put("bookid", bookId);
		ResponseBean rb = ApiClient.get(ApiConfig.RELATED_URL, bparams,
				true, key);
		// A null reply returns null, which is still posted as message 3 after any stale list
		// posted earlier.
		if (rb == null) {
			return null;
		}
		try {
			Type objectType = new TypeToken<List<BookItem>>() {
			}.getType();
			// If parsing throws, relatedBooks still holds the stale cached list, and that list is
			// returned.
			relatedBooks = gson.fromJson(rb.Content, objectType);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		try {
			// Only a non-empty parsed list is cached, so an empty reply leaves the older cache
			// entry in place.
			if (relatedBooks != null && !relatedBooks.isEmpty()) {
				cache.putString(key, rb.Content);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return relatedBooks;
	}

	protected void showRelatedBooks(List<BookItem> result) {
		super.onPostExecute(result);
		handler.obtainMessage(3, result).sendToTarget();
	}

}
