/*
 * Loads the bookshelf top list of BookItem. doInBackground calls loadBookshelfTop, which starts
 * from the cached JSON under "bookself_top". When the network was available at construction, it
 * replaces that list with a freshly posted result and caches the new JSON. onPostExecute hands the
 * list, possibly null, to deliverResult, which sends it to the handler as message 65.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 获取书架顶部数据
 *
 */
public class BookshelfTopTask extends BaseTask<Void, Void,
		List<BookItem>> {

	private Context context;
	private Handler handler;
	private boolean networkAvailable;
	private static DataCache cache = DataCache.getInstance();
	private Gson gson = new GsonBuilder().create();

	public BookshelfTopTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Network state is read once here, so a connection lost or gained before the task runs is
		// not seen by loadBookshelfTop.
		networkAvailable = AppInfo.getInstance().isNetworkAvailable();
	}

	@Override
	protected List<BookItem> doInBackground(Void... params) {
		return loadBookshelfTop(params);
	}

	/**
	 * 如果有网络，就从网络请求刷新书架顶部数据，如果没有网络就取缓存里面的
	 *
	 */
	protected List<BookItem> loadBookshelfTop(Void... params) {
		String cacheStr = cache.getString("bookself_top");
		List<BookItem> oldList = null;
		if (!StringUtil.isEmpty(cacheStr)) {
			try {
				// The anonymous TypeToken subclass keeps the List<BookItem> element type, which
				// Gson needs at run time to build BookItem objects instead of plain maps.
				Type type = new TypeToken<List<BookItem>>() {
				}.getType();
				oldList = gson.fromJson(cacheStr, type);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		if (!networkAvailable) {
			return oldList;
		}
		// 从网络刷新数据

		Map<String, Object> rootMap = ApiClient.newParams();
		rootMap.put(ApiPath.GGID, PrefsUtil.getString(context, "ggid"));
		ApiResponse bookshelfTopRes = ApiClient.post(ApiPath.BOOKSHELF_TOP,
				rootMap, false, null);
		// Any non-null response is parsed, whatever its success flag. Because putString comes
		// after fromJson, a parse error keeps the cached list as the result and leaves the old
		// cache entry in place.
		if (bookshelfTopRes != null) {
			try {
				Type type = new TypeToken<List<BookItem>>() {
				}.getType();
				oldList = gson.fromJson(bookshelfTopRes.Content, type);
				cache.putString("bookself_top", bookshelfTopRes.Content);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		} else {
			// With no response, the same key is read and parsed again, so the result is the cached
			// list when one exists.
			String bookstr = cache.getString("bookself_top");
			if (!StringUtil.isEmpty(bookstr)) {
				Type type = new TypeToken<List<BookItem>>() {
				}.getType();
				oldList = gson.fromJson(bookstr, type);
			}
		}
		return oldList;
	}

	protected void onPostExecute(List<BookItem> result) {
		this.deliverResult(result);
	}

	/**
	 * super.onPostExecute runs before the message is sent.
	 */
	protected void deliverResult(List<BookItem> result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage(65,
				result);
		msg.sendToTarget();
	}

}
