/*
 * Loads one page of the boutique book index entirely inside the constructor, on the calling
 * thread, then sends the result to the handler as message 12033. loadBookIndex reads the cache
 * entry for the page and returns that list when offline, or when the entry is not stale and no
 * refresh is forced. Otherwise it fetches with getJson and caches the reply JSON. The handler must
 * be ready before construction, since both messages are sent from the constructor.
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
 * 获取精品小说的首页JSON数据
 */
public class BoutiqueBookIndexLoader {

	private Context context;
	private Handler handler;
	private Gson gson = new GsonBuilder().create();
	private DataCache cache = DataCache.getInstance();
	private boolean networkAvailable;
	private AppInfo appInfo;

	private int bookType;
	private int page;// 序号
	private boolean forceRefresh;// 是否强制刷新

	// 构造函数
	public BoutiqueBookIndexLoader(Context context, Handler handler,
			int bookType, int page, boolean forceRefresh) {
		this.context = context;
		this.handler = handler;
		this.appInfo = AppInfo.getInstance();
		this.networkAvailable = this.appInfo.isNetworkAvailable();
		this.bookType = bookType;
		this.page = page;
		this.forceRefresh = forceRefresh;
		List<BoutiqueBook> result = this.loadBookIndex();
		this.deliverResult(result);
	}

	/*
	 * 加载精品小说
	 */
	private List<BoutiqueBook> loadBookIndex() {
		List<BoutiqueBook> result = null;
		// Each page has its own entry; for page 2 the key is "boutique_book_index_2".
		String cacheKey = "boutique_book_index_" + page;
		String cacheData = cache.getString(cacheKey);
		if (!StringUtil.isEmpty(cacheData)) {
			try {
				Type type = new TypeToken<List<BoutiqueBook>>() {
				}.getType();
				result = gson.fromJson(cacheData, type);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		} else {
			if (!networkAvailable) {
				// Offline with no cache, the handler gets 10023 here and then, from the
				// constructor, 12033 with a null list.
				Message msg = handler.obtainMessage(10023, null);
				msg.sendToTarget();
				return result;
			}
		}

		if (!networkAvailable) {
			return result;
		}

		// A fresh entry with forceRefresh false returns the cached list without a request.
		if (cache.isExpired(cacheKey, 30) || this.forceRefresh) {

			Map<String, Object> rootMap = ApiClient.newParams();
			rootMap.put(ApiPath.GGID, PrefsUtil.getString(context, "ggid"));
			rootMap.put("page", page);

			ApiResponse response = null;
			try {
				response = HttpApiClient.getJson(
						ApiPath.BOUTIQUE_BOOK_INDEX, rootMap, true, false);
			} catch (ApiException apiErr) {
				ErrorLogger.log(apiErr);
			}

			// A request error returns null, even when a cached list was parsed above.
			if (response == null) {
				return null;
			}

			if (response.Success && response.Content != null
					&& !response.Content.equals("")) {
				try {
					Type type = new TypeToken<List<BoutiqueBook>>() {
					}.getType();
					result = gson.fromJson(response.Content,
							type);
					cache.putString(cacheKey, response.Content);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				// If parsing throws, the cached list is returned and the cache keeps its old JSON,
				// because putString comes after fromJson.
				return result;
			}
			// An unsuccessful or empty reply also yields null rather than the cached list.
			return null;
		}
		return result;
	}

	/**
	 * 传递结果
	 */
	private void deliverResult(List<BoutiqueBook> result) {
		Message msg = handler.obtainMessage(12033, result);
		msg.sendToTarget();
	}

}
