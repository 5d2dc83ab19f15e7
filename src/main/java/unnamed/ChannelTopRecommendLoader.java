/*
 * Loads a channel's top recommendation list entirely inside the constructor, on the calling
 * thread, then sends it to the handler as message 1003. loadTopRecommendList derives a cache key
 * from actionType and returns the cached list when offline. When the cache check reports expiry,
 * it fetches with getJson and caches the reply if it parses. A failed or unusable reply falls back
 * to the cached list.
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
 * 获取频道顶部推荐JSON数据
 */
public class ChannelTopRecommendLoader {
	private Handler handler;
	private Gson gson = new GsonBuilder().create();
	private DataCache cache = DataCache.getInstance();

	private boolean networkAvailable;
	private int actionType;
	private int versionCode;
	private String channelCode;// 渠道代码
	private String deviceId;
	private String sessionId;
	private int screenWidth;
	private String appVersionName;
	private AppInfo appInfo;

	public ChannelTopRecommendLoader(Context context, Handler handler,int actionType) {
		this.handler = handler;
		this.actionType = actionType;
		// AppInfo values are snapshotted here. Only networkAvailable and actionType change what
		// the loader does.
		this.appInfo = AppInfo.getInstance();
		this.versionCode = this.appInfo.getPackageInfo().versionCode;
		this.channelCode = this.appInfo.getChannelCode(0);
		this.deviceId = this.appInfo.getDeviceId();
		this.sessionId = this.appInfo.getSessionId();
		this.screenWidth = this.appInfo.getScreenWidth();
		this.appVersionName = this.appInfo.getVersionName();
		this.networkAvailable = this.appInfo.isNetworkAvailable();
		List<BookItem> result = this.loadTopRecommendList();
		this.deliverResult(result);
	}

	/*
	 * 加载顶部推荐
	 */
	private List<BookItem> loadTopRecommendList() {
		List<BookItem> result = null;
		String cacheKey = "";
		// Types 1 to 4 get their own keys, for example 4 gives "channel_public_top_recommend".
		// Every other value shares "channel_top_recommend" and is still sent as actiontype.
		switch (actionType) {
		case 1:
			cacheKey = "channel_boy_top_recommend";
			break;
		case 2:
			cacheKey = "channel_girl_top_recommend";
			break;
		case 3:
			cacheKey = "channel_all_top_recommend";
			break;
		case 4:
			cacheKey = "channel_public_top_recommend";
			break;
		default:
			cacheKey = "channel_top_recommend";
		}
		String cacheData = cache.getString(cacheKey);
		if (!StringUtil.isEmpty(cacheData)) {
			try {
				Type type = new TypeToken<List<BookItem>>() {
				}.getType();
				result = gson.fromJson(cacheData, type);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		} else {
			if (!networkAvailable) {
				// Offline with no cache, 10023 reaches the handler first, then 1003 with null from
				// the constructor.
				Message msg = handler.obtainMessage(10023, null);
				msg.sendToTarget();
				return result;
			}
		}
		// Offline with a cache returns the cached list parsed above, whatever its age.
		if (!networkAvailable) {
			return result;
		}

		// With no force flag, a fresh entry skips the request and the cached list is returned.
		if (cache.isExpired(cacheKey, 30)) {
			Map<String, Object> rootMap = ApiClient.newParams();
			rootMap.put("actiontype", actionType);
			ApiResponse response = null;
			try {
				response = HttpApiClient.getJson(ApiPath.CHANNEL_TOP_RECOMMEND, rootMap,
						true, false);
			} catch (ApiException apiErr) {
				ErrorLogger.log(apiErr);
			}

			// A request error or a non-successful response gives the cached list, if any.
			if (response == null) {
				return result;
			}
			if (response.Success && response.Content != null
					&& !response.Content.equals("")) {
				try {
					Type type = new TypeToken<List<BookItem>>() {
					}.getType();
					result = gson.fromJson(response.Content, type);
					cache.putString(cacheKey, response.Content);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				// Only content that parsed is cached; a bad reply leaves the cached list as result.
				return result;
			} else {
				// A failed reply is printed to standard output, while an empty success is ignored.
				// Both return the cached list.
				if (!response.Success) {
					System.out.println("首页男生-->" + response.ErrorMsg);
				}
			}
			return result;
		}

		return result;
	}

	/**
	 * 传递结果
	 */
	private void deliverResult(List<BookItem> result) {
		Message msg = handler.obtainMessage(
				1003, result);
		msg.sendToTarget();
	}

}
