/*
 * Loads the list of book items for the bookshelf bottom area and posts it to the handler as
 * message 97. The cached JSON under "bookself_bottom" is parsed first. If that entry has expired,
 * the server is asked, and a reply that parses replaces both the result and the cached copy.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class BookshelfBottomTask extends BaseTask {
	private Context context;
	/**
	 * Static, so every instance of this class shares one cache reference.
	 */
	private static CacheManager cache = CacheManager.getInstance();
	private Gson gson = new GsonBuilder().create();
	private Handler handler;
	
	public BookshelfBottomTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	} 

	@Override
	protected Object doInBackground(Object[] params) {
		return loadBottomBooks();
	}

	@Override
	protected void onPostExecute(Object result) {
		showBottomBooks((List<BookItem>) result);
	}
	
	protected List<BookItem> loadBottomBooks(Void... params) {
		List<BookItem> bookList = null;
		// The cached copy is parsed before the expiry check, so a stale list is still returned
		// when the request yields null.
		String str = cache.getString("bookself_bottom");
		if (!StringUtil.isEmpty(str)) {
			try {
				Type objectType = new TypeToken<List<BookItem>>() {}.getType();
				bookList = gson.fromJson(str, objectType);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		// The network is asked only when the entry is missing or older than 30 minutes.
		if (cache.isExpired("bookself_bottom", 30)) {
			Map<String, Object> bparams = ApiClient.newParams();
			bparams.put(ApiConfig.KEY_GGID, PrefsUtil.getString(context, "ggid"));
			ResponseBean rb = ApiClient.get(ApiConfig.BOTTOM_URL, bparams, false, null);
			if (rb != null) {
				try {
					Type objectType = new TypeToken<List<BookItem>>() {}.getType();
					bookList = gson.fromJson(rb.Content,objectType);
					// Reached only if fromJson did not throw, so a reply that cannot be parsed
					// never overwrites the cached copy.
					cache.putString("bookself_bottom", rb.Content);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
			else {
				str = cache.getString("bookself_bottom");
				if (!StringUtil.isEmpty(str)) {
					Type objectType = new TypeToken<TopicItem>() {}.getType();
				}
			}
		}
		return bookList;
	}
	
	protected void showBottomBooks(List<BookItem> result) {
		super.onPostExecute(result);
		// A null list is posted too, when neither the cache nor the server produced one.
		handler.obtainMessage(97, result).sendToTarget();
	}

}
