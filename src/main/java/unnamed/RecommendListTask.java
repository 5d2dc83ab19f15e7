/*
 * Fetches a recommended book list for the stored ggid and posts it to the handler as message 39.
 * When a reply arrives, it is parsed and its raw content is cached under "recomment". The cached
 * copy is read only when the request returns null.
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

public class RecommendListTask extends BaseTask {
	private  Context context;
	private static CacheManager cache = CacheManager.getInstance();
	private Gson gson = new GsonBuilder().create();
	private Handler handler;
	
	public RecommendListTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadRecommendList((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showRecommendList((List<BookItem>) result);
	}
	
	protected List<BookItem> loadRecommendList(Void... params) {
		Map<String, Object> bparams = ApiClient.newParams();
		bparams.put(ApiConfig.KEY_GGID, PrefsUtil.getString(context, "ggid"));
		List<BookItem> bookList = null;
		// Passing false and null differs from RelatedBooksTask, which passes true and its cache
		// key for the same call.
		ResponseBean rb = ApiClient.get(ApiConfig.RECOMMEND_URL, bparams, false, null);
		if (rb != null) {
			try {
				Type objectType = new TypeToken<List<BookItem>>() {}.getType();
				bookList = gson.fromJson(rb.Content, objectType);
				// Written only when fromJson did not throw, so an unparseable reply keeps the
				// earlier cached copy.
				cache.putString("recomment", rb.Content);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		else {
			String str = cache.getString("recomment");
			if (!StringUtil.isEmpty(str)) {
				Type objectType = new TypeToken<List<BookItem>>() {}.getType();
				bookList = gson.fromJson(str, objectType);
			}
		}
		return bookList;
	}
	
	protected void showRecommendList(List<BookItem> result) {
		super.onPostExecute(result);
		// The result may be null, when the request returned null and the cache was empty.
		handler.obtainMessage(39, result).sendToTarget();
	}

}
