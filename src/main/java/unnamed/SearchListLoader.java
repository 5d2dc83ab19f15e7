/*
 * Runs a keyword search against the search list endpoint and posts the parsed SearchBook list to
 * the handler as message 1002. The request carries the URL-encoded keyword, tCount, the book id
 * and chapter count, device and version data, and a digest over book id, chapter count, channel
 * and app version. It runs on the caller's thread and posts exactly one message per call, with
 * null when the request returns nothing.
 */
package unnamed;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListLoader {
	private int bookId;
	private int chapterCount;
	private CacheManager cache = CacheManager.getInstance();
	private Handler handler;
	private String deviceId;
	private int appVersion;
	private int versionCode;
	private String channel;
	private String keyword;
	private AppInfo settings;
	private String transcoding;
	private int tCount;

	public SearchListLoader(Handler handler, int bookId, int chapterCount,
			String keyword, String transcoding, int tCount) {
		this.handler = handler;
		this.bookId = bookId;
		this.chapterCount = chapterCount;
		this.keyword = keyword;
		this.handler = handler;
		this.transcoding = transcoding;
		this.tCount = tCount;
		// Settings are captured at construction, so a long-lived loader keeps the channel and
		// version it started with.
		settings = AppInfo.getInstance();
		versionCode = settings.getPackageInfo().versionCode;
		channel = settings.getChannel(0);
		appVersion = settings.getAppVersion();
		deviceId = settings.getDeviceId();
	}

	public void loadSearchList(Void... params) {
		List<SearchBook> list = new ArrayList<SearchBook>();

		Gson gson = new GsonBuilder().create();
		// Example: bookId 7 with chapterCount 120 gives "07120", followed by channel, appVersion
		// and ApiConfig.SIGN_SALT. The leading "0" is a fixed literal, not padding.
		String str = "0" + bookId + Integer.toString(chapterCount) + channel
				+ Integer.toString(appVersion) + ApiConfig.SIGN_SALT;
		String sign = new DigestUtil().sign(str);

		Map<String, Object> bparams = new HashMap<String, Object>();
		String keySearch = "";
		try {
			// If encoding throws, keySearch stays "" and the search still goes out with an empty
			// key.
			keySearch = URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		bparams.put("key", keySearch);
		bparams.put("type", 0);
		bparams.put("tCount", tCount);
		bparams.put(ApiConfig.BOOK_ID, bookId);
		bparams.put(ApiConfig.CHAPTER_COUNT, chapterCount);
		bparams.put(ApiConfig.KEY_SIGN, sign);
		bparams.put(ApiConfig.APP_VERSION, appVersion);
		bparams.put(ApiConfig.CHANNEL, channel);
		bparams.put(ApiConfig.DEVICE_ID, deviceId);
		bparams.put("trancoding", transcoding);
		bparams.put(ApiConfig.VERSION_CODE, versionCode);
		ResponseBean rb = ApiClient.get(ApiConfig.SEARCH_LIST_URL, bparams,
				true, "search_list_searchkey");
		if (rb == null) {
			showSearchList(null);
			return;
		} else {
			try {
				Type objectType = new TypeToken<List<SearchBook>>() {
				}.getType();
				// If parsing throws, list stays the empty ArrayList made at the start, so the
				// handler gets an empty list rather than null.
				list = gson.fromJson(rb.Content, objectType);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			try {
				// The raw reply is cached under one fixed key even when parsing failed. Each
				// search overwrites the previous one.
				cache.putString("search_list_searchkey", rb.Content);
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
		}
		showSearchList(list);
	}

	protected void showSearchList(List<SearchBook> result) {
		
		handler.obtainMessage(1002, result).sendToTarget();
	}
}
