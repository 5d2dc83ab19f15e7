/*
 * Loads the boutique category bar as one BoutiqueClassify object stored under the single key
 * "boutique_classify". loadBoutiqueClassify parses the cached JSON and returns it when offline.
 * When the cache check reports expiry or forceRefresh is set, it posts a request and caches the
 * reply. onPostExecute sends the result through deliverResult to the handler as message 120011.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 *
 * 获取精品小说的分类栏
 */
public class BoutiqueClassifyTask extends BaseTask<Void, Void, BoutiqueClassify> {

	private Context context;
	private Handler handler;
	// json转换
	private Gson gson = new GsonBuilder().create();
	private DataCache cache = DataCache.getInstance();

	// 是否强制刷新
	private boolean forceRefresh;
	// 是否有网络
	private boolean networkAvailable;

	public BoutiqueClassifyTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		networkAvailable = AppInfo.getInstance().isNetworkAvailable();
	}

	@Override
	protected BoutiqueClassify doInBackground(Void... params) {
		return loadBoutiqueClassify(params);
	}

	/**
	 * 如果有网络，就从网络请求刷新分类数据，如果没有网络就取缓存里面的
	 *
	 */
	protected BoutiqueClassify loadBoutiqueClassify(Void... params) {
		String cacheData = cache.getString("boutique_classify");
		BoutiqueClassify result = null;
		if (!StringUtil.isEmpty(cacheData)) {
			try {
				// The token names a plain class here, not a list, so the cache holds a single JSON
				// object.
				Type type = new TypeToken<BoutiqueClassify>() {
				}.getType();
				result = gson.fromJson(cacheData, type);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		} else {
			// Unlike the list loaders, this branch does not return. The offline check just below
			// then returns the null result.
			if (!networkAvailable) {
				Message msg = handler.obtainMessage(10023, null);
				msg.sendToTarget();
			}
		}

		if (!networkAvailable) {
			return result;
		}
		if (cache.isExpired("boutique_classify", 30) || this.forceRefresh) {

			Map<String, Object> rootMap = ApiClient.newParams();
			rootMap.put(ApiPath.GGID, PrefsUtil.getString(context, "ggid"));
			ApiResponse response = ApiClient.post(
					ApiPath.BOUTIQUE_CLASSIFY, rootMap, false, null);
			// Any non-null response is parsed regardless of its success flag. A parse error keeps
			// the cached object and the old cache entry.
			if (response != null) {
				try {
					Type type = new TypeToken<BoutiqueClassify>() {
					}.getType();
					result = gson.fromJson(response.Content, type);
					cache.putString("boutique_classify", response.Content);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}

		return result;
	}

	protected void onPostExecute(BoutiqueClassify result) {
		this.deliverResult(result);
	}

	protected void deliverResult(BoutiqueClassify result) {
		// The object is null when neither the cache nor the network produced one.
		super.onPostExecute(result);
		Message msg = handler.obtainMessage(
				120011, result);
		msg.sendToTarget();
	}
}
