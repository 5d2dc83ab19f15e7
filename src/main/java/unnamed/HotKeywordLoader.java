/*
 * Collects hot search keywords and posts them to the handler as message 1000, or as message 2000
 * when nothing is found. Each keyword is the BookName of an "hvalue" in the "data" array of a JSON
 * reply. loadHotKeywords first posts the cached list regardless of its age, then calls
 * searchHotKeywords. That method reuses the cache within its age limit when online, and otherwise
 * asks the server and stores the raw reply under "BookSearchHotKey". So one load can post message
 * 1000 twice.
 */
package unnamed;

import android.os.Handler;

import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotKeywordLoader {
	private Handler handler;
	private int versionCode;
	private String channel;
	private int appVersion;
	private boolean isOnline;
	private AppInfo settings;

	public HotKeywordLoader(Handler handler) {
		this.handler = handler;
		settings = AppInfo.getInstance();
		// Settings are read once here; a later change to online state, channel or version is not
		// seen by this instance.
		versionCode = settings.getPackageInfo().versionCode;
		channel = settings.getChannel(0);
		appVersion = settings.getAppVersion();
		isOnline = settings.isOnline();
	}

	public void loadHotKeywords(Void... params) {
		List<String> data = new ArrayList<String>();
		CacheManager cache = CacheManager.getInstance();
		String str = null;
		
		try {
			str = cache.getString("BookSearchHotKey");
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		if (!StringUtil.isEmpty(str)) {
			try {
				JSONObject jsonObject0 = new JSONObject(str);
				// Expected shape: {"data":[{"hvalue":{"BookName":"..."}}, ...]}. A missing key
				// throws JSONException, which is logged, and the early post is skipped.
				JSONArray jsonArray0 = new JSONArray(jsonObject0.get("data").toString());
				for (int i = 0; i < jsonArray0.length(); ++i) {
					JSONObject tmpObject = jsonArray0.getJSONObject(i);
					JSONObject hvalueObject = tmpObject.getJSONObject("hvalue");
					String bookName = hvalueObject.getString("BookName");
					
					data.add(bookName);
				}
				if (data != null) {
					handler.obtainMessage(1000, data)
							.sendToTarget();
				}
			} catch (JSONException e) {
				ErrorLogger.log(e);
			}
		}
		// 重新取数据
		List<String> kData = searchHotKeywords(versionCode, isOnline, channel, appVersion);
		showHotKeywords(kData);
	}

	protected void showHotKeywords(List<String> result) {
		// A null or empty list posts empty message 2000 instead.
		if (result != null && !result.isEmpty()) {
			handler.obtainMessage(1000, result)
					.sendToTarget();
		}
		else {
			handler.sendEmptyMessage(2000);
		}
	}

	/**
	 * 获取热门输入框数据，缓存数据。
	 *
	 * @param version
	 *            客户端版本号
	 * @param isOnline
	 *            为 true 时只使用未过期的缓存
	 * @param channel
	 *            下载渠道号
	 * @param appVersion
	 *            应用版本
	 */
	public List<String> searchHotKeywords(int version, boolean isOnline,
			String channel, int appVersion) {
		List<String> data = new ArrayList<String>();
		CacheManager cache = CacheManager.getInstance();
		String str = null;
		try {
			// When online, the cache is read only if it is not older than 120 minutes; offline, it
			// is always read.
			if (isOnline) {
				if (!cache.isExpired("BookSearchHotKey", 120)) {
					str = cache.getString("BookSearchHotKey");
				}
			} else {
				str = cache.getString("BookSearchHotKey");
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		// A cache entry that parses returns from here, even with an empty data array, and no
		// request is made.
		if (!StringUtil.isEmpty(str)) {
			try {
				JSONObject jsonObject0 = new JSONObject(str);
				JSONArray jsonArray0 = new JSONArray(jsonObject0.get("data").toString());
				for (int i = 0; i < jsonArray0.length(); ++i) {
					JSONObject tmpObject = jsonArray0.getJSONObject(i);
					JSONObject hvalueObject = tmpObject.getJSONObject("hvalue");
					String bookName = hvalueObject.getString("BookName");
					data.add(bookName);
				}
				if (data != null) {
					return data;
				}
			} catch (JSONException e) {
				ErrorLogger.log(e);
			}
		}
		// Without a network, this returns null, which showHotKeywords turns into message 2000.
		if (!AppInfo.isNetworkAvailable(ReaderApplication.getInstance()))
			return null;
		
		// A plain HashMap is used, so only appVersion and channel go into the request parameters.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiConfig.APP_VERSION, appVersion);
		params.put(ApiConfig.CHANNEL, channel);
		
		ResponseBean rb = null;
		try {
			rb = HttpApiClient.getJson(ApiConfig.HOT_KEYWORD_URL, params, true,
					false);
		} catch (ApiException e) {
			ErrorLogger.log(e);
		}
		if (rb == null) {
			return null;
		}
		if (rb.Success) {
			if (rb.Content != null && !rb.Content.equals("")) {
				try {
					JSONObject jsonObject0 = new JSONObject(rb.Content);
					JSONArray jsonArray0 = new JSONArray(jsonObject0.get("data").toString());
					for (int i = 0; i < jsonArray0.length(); ++i) {
						JSONObject tmpObject = jsonArray0.getJSONObject(i);
						JSONObject hvalueObject = tmpObject.getJSONObject("hvalue");
						String bookName = hvalueObject.getString("BookName");
						
						data.add(bookName);
					}
				} catch (JSONException e) {
					ErrorLogger.log(e);
				}
				// The raw reply is cached even if parsing failed above, and the list read so far
				// is returned.
				try {
					cache.putString("BookSearchHotKey", rb.Content);
				} catch (IOException e) {
					ErrorLogger.log(e);
				}
					return data;
			}
			else {
				// A successful reply with null or empty content returns null and leaves the cache
				// unchanged.
				return null;
			}
		}
		else {
			return null;
		}
	}
}
