/*
 * Loads one page of boutique books for category 0, 1 or 2. loadBoutiqueList picks a cache key per
 * category and page, and returns the cached list when offline. When the entry is stale or
 * forceRefresh is set, it posts a request and caches the reply JSON. onPostExecute passes the list
 * to deliverResult, which sends it to the handler as message 110011.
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
 * 获取精品小说 0：男生版精品小说 1：女生版精品小说 2：精品原创
 */
public class BoutiqueBookListTask extends BaseTask<Void, Void, List<BoutiqueBook>> {

	private Context context;
	private Handler handler;
	private Gson gson = new GsonBuilder().create();
	private DataCache cache = DataCache.getInstance();
	// 分类
	private int category;
	// 页码
	private int page;
	// 是否强制刷新
	private boolean forceRefresh;
	// 是否有网络
	private boolean networkAvailable;

	public BoutiqueBookListTask(Context context, Handler handler, int category,
			int page, boolean forceRefresh) {
		this.context = context;
		this.handler = handler;
		this.category = category;
		this.page = page;
		this.forceRefresh = forceRefresh;
		networkAvailable = AppInfo.getInstance().isNetworkAvailable();
	}

	@Override
	protected List<BoutiqueBook> doInBackground(Void... params) {
		return loadBoutiqueList(params);
	}

	protected List<BoutiqueBook> loadBoutiqueList(Void... params) {
		// Any category other than 0, 1 or 2 leaves the key null, and that null is passed to every
		// cache call below. Example: category 1 with page 3 gives "boutique_girl_3".
		String cacheKey = null;
		if (category == 0) {
			cacheKey = "boutique_boy_" + page;// 男生版刷新页码
		} else if (category == 1) {
			cacheKey = "boutique_girl_" + page;// 女生版刷新页码
		} else if (category == 2) {
			cacheKey = "boutique_original_" + page;// 原创版刷新页码
		}

		String cacheData = cache.getString(cacheKey);
		List<BoutiqueBook> result = null;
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
				Message msg = handler.obtainMessage(10023, null);
				msg.sendToTarget();
				return result;
			}
		}

		if (!networkAvailable) {
			return result;
		}

		// A fresh entry with forceRefresh false keeps the cached list and makes no request.
		if (cache.isExpired(cacheKey, 30) || this.forceRefresh) {
			Map<String, Object> rootMap = ApiClient.newParams();
			rootMap.put(ApiPath.GGID, PrefsUtil.getString(context, "ggid"));
			rootMap.put("page", page);
			// Only category 0 sends is_boy=1. Category 1 sends no flag, and category 2 goes to its
			// own endpoint.
			if (category == 0) {
				rootMap.put("is_boy", 1);
			}
			ApiResponse response = null;
			if (category == 2) {
				response = ApiClient.post(ApiPath.BOUTIQUE_ORIGINAL_LIST,
						rootMap, false, null);
			} else {
				response = ApiClient.post(ApiPath.BOUTIQUE_BOOK_LIST, rootMap,
						false, null);
			}
			// Any non-null response is parsed, whatever its success flag. A null response or a
			// parse error keeps the cached list, and the cache is then left unchanged.
			if (response != null) {
				try {
					Type type = new TypeToken<List<BoutiqueBook>>() {
					}.getType();
					result = gson.fromJson(response.Content, type);
					cache.putString(cacheKey, response.Content);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}

		return result;
	}

	protected void onPostExecute(List<BoutiqueBook> result) {
		this.deliverResult(result);
	}

	protected void deliverResult(List<BoutiqueBook> result) {
		// super.onPostExecute runs first, then the result, which may be null, goes to the handler.
		super.onPostExecute(result);
		Message msg = handler.obtainMessage(
				110011, result);
		msg.sendToTarget();
	}
}
