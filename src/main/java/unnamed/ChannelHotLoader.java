/*
 * Loads a channel's hot list entirely inside the constructor, on the calling thread, then sends it
 * to the handler as message 1023. loadHotList maps actionType to a cache key and returns the
 * cached list when offline. Only when the cache check reports expiry does it fetch with getJson,
 * caching the reply when it parses. A failed refresh still delivers whatever the cache held.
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
 * 获取频道首页(热门)JSON数据
 */
public class ChannelHotLoader {
	private Handler handler;
	private Gson gson = new GsonBuilder().create();
	private DataCache cache = DataCache.getInstance();

	private boolean networkAvailable;
	private int actionType;
	private AppInfo appInfo;
	private int versionCode;
	private String channelCode;// 渠道代码
	private String deviceId;
	private String sessionId;
	private int screenWidth;
	private String appVersionName;

	public ChannelHotLoader(Context context, Handler handler,int actionType) {
		this.handler = handler;
		this.actionType = actionType;
		// AppInfo values are copied into fields once, at construction. The request below sends
		// only actiontype.
		this.appInfo = AppInfo.getInstance();
		this.versionCode = this.appInfo.getPackageInfo().versionCode;
		this.channelCode = this.appInfo.getChannelCode(0);
		this.deviceId = this.appInfo.getDeviceId();
		this.sessionId = this.appInfo.getSessionId();
		this.screenWidth = this.appInfo.getScreenWidth();
		this.appVersionName = this.appInfo.getVersionName();
		this.networkAvailable = this.appInfo.isNetworkAvailable();
		List<BookItem> result = this.loadHotList();
		this.deliverResult(result);
	}

	/*
	 * 加载热门数据
	 */
	private List<BookItem> loadHotList() {
		List<BookItem> result = null;
		String cacheKey = "";
		// Values 1 to 4 each get their own key. Any other value, such as 0 or 7, shares
		// "channel_hot", while the raw value still goes out as actiontype.
		switch (actionType) {
		case 1:
			cacheKey = "channel_boy_hot";
			break;
		case 2:
			cacheKey = "channel_girl_hot";
			break;
		case 3:
			cacheKey = "channel_all_hot";
			break;
		case 4:
			cacheKey = "channel_public_hot";
			break;
		default:
			cacheKey = "channel_hot";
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
				// Offline with no cache, the handler gets 10023 here and then 1023 with null from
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

		// There is no force flag, so a fresh entry is returned without any request.
		if (cache.isExpired(cacheKey, 30)) {
			Map<String, Object> rootMap = ApiClient.newParams();
			rootMap.put("actiontype", actionType);
			ApiResponse response = null;
			try {
				response = HttpApiClient.getJson(ApiPath.CHANNEL_HOT, rootMap,
						true, false);
			} catch (ApiException apiErr) {
				ErrorLogger.log(apiErr);
			}

			// A request error or a non-successful response returns the cached list, if any.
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
				// An unsuccessful reply is printed to standard output, and a successful but empty
				// one is dropped silently. Both return the cached list.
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
		Message msg = handler
				.obtainMessage(1023, result);
		msg.sendToTarget();
	}

}
