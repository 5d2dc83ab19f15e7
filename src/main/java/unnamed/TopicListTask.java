/*
 * Loads one page of a topic's item list, cached per topic id, page number and page size. Offline,
 * it returns the cached page, parsed, with no request. Online, it sends a signed request with
 * device, cookie, token and ggid. A successful, non-empty reply that parses to a non-empty list is
 * cached and returned; a null reply, a failed or empty reply, or an empty parse falls back to the
 * cached page. The resulting list, possibly null, reaches the handler as message 10002.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicListTask extends BaseTask {
	private CacheManager cache = CacheManager.getInstance();
	private Gson gson = new GsonBuilder().create();
	private AppInfo settings;
	private int versionCode;
	private String channel;
	private String deviceId;
	private String cookie;
	private int appVersion;

	private String token;
	private boolean isOnline;
	private String topicId;
	private int pageSize;
	private Handler handler;
	private int pageNumber;
	private Context context;

	public TopicListTask(Context context, Handler handler, String topic_id,
			int page_number, int page_size) {
		this.context = context;
		this.pageNumber = page_number;
		this.pageSize = page_size;
		this.topicId = topic_id;
		this.handler = handler;
		settings = AppInfo.getInstance();
		// Every value here is captured once at construction and reused for the request.
		versionCode = settings.getPackageInfo().versionCode;
		channel = settings.getChannel(0);
		deviceId = settings.getDeviceId();
		cookie = settings.getCookie();
		appVersion = settings.getAppVersion();
		token = settings.getToken();
		isOnline = settings.isOnline();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadTopics((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showTopics((List<TopicItem>) result);
	}

	protected List<TopicItem> loadTopics(String... params) {
		List<TopicItem> topicList = null;
		// For example, topic "t1", page 2, size 20 gives "book_topics_list_t1_2_20".
		String cacheKey = "book_topics_list_" + topicId + "_"
				+ pageNumber + "_" + pageSize;
		// This early read serves only the offline branch; the online fallbacks read the cache
		// again through loadCachedTopics.
		String str = cache.getString(cacheKey);
		if (!isOnline) {
			topicList = parseTopics(str);
			return topicList;
		}

		// The digest joins channel, appVersion, deviceId, cookie and a fixed suffix with no
		// separators; any change to the order or pieces changes the sign.
		String sign = new DigestUtil().sign(channel + appVersion + deviceId
				+ cookie + "3gbook");
		Map<String, Object> bparams = new HashMap<String, Object>();
		bparams.put(ApiConfig.KEY_SIGN, sign);
		bparams.put(ApiConfig.APP_VERSION, appVersion);
		bparams.put(ApiConfig.CHANNEL, channel);
		bparams.put(ApiConfig.DEVICE_ID, deviceId);
		bparams.put(ApiConfig.VERSION_CODE, versionCode);
		bparams.put("topic_id", topicId);
		bparams.put("pn", pageNumber);
		bparams.put("ps", pageSize);
		try {
			// URLEncoder.encode throws NullPointerException on a null cookie or token. That is
			// caught here, and the entries after it, ggid included, are then not put.
			bparams.put(ApiConfig.COOKIE, URLEncoder.encode(cookie, "utf-8"));
			bparams.put(ApiConfig.TOKEN, URLEncoder.encode(token, "utf-8"));

			bparams.put("ggid", PrefsUtil.getString(context, "ggid"));
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		ResponseBean rb = null;
		try {
			rb = HttpApiClient.getJson(ApiConfig.TOPIC_LIST_URL,
					bparams, true, true);
		} catch (ApiException e) {
			ErrorLogger.log(e);
		}

		if (rb == null) {
			topicList = loadCachedTopics(cacheKey);
			return topicList;
		}

		if (rb.Success && rb.Content != null && !rb.Content.equals("")) {
			try {
				topicList = parseTopics(rb.Content);
				// An empty or unparseable page is not cached, and the last good cached page is
				// returned instead.
				if (topicList == null || topicList.isEmpty()) {
					topicList = loadCachedTopics(cacheKey);
					return topicList;
				}
				if (topicList != null && !topicList.isEmpty()) {
					try {
						cache.putString(cacheKey, rb.Content);
					} catch (IOException e) {
						ErrorLogger.log(e);
					}
				}
			} catch (Exception e) {
				// If something throws after parsing, topicList keeps whatever was parsed and is
				// returned without the cache fallback.
				ErrorLogger.log(e);
			}
		} else {
			topicList = loadCachedTopics(cacheKey);
			return topicList;
		}
		return topicList;
	}

	/**
	 * Reads the cache at fallback time, so it sees anything written since the start of loadTopics.
	 */
	private List<TopicItem> loadCachedTopics(String cacheKey) {
		String str = cache.getString(cacheKey);
		return parseTopics(str);
	}

	private List<TopicItem> parseTopics(String str) {
		// A null or empty string gives null without calling Gson. A malformed string is logged and
		// also gives null.
		if (str == null || str.equals("")) {
			return null;
		}

		List<TopicItem> ts = null;
		try {
			Type objectType = new TypeToken<List<TopicItem>>() {
			}.getType();
			ts = gson.fromJson(str, objectType);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return ts;
	}

	protected void showTopics(List<TopicItem> result) {
		super.onPostExecute(result);
		handler.obtainMessage(10002, result).sendToTarget();
	}

}
