/*
 * Loads the user info for the ggid passed as the first parameter. When offlineOnly is false, the
 * cached copy under CACHE_KEY is parsed and posted to the handler as message 1001 before the
 * request, so callers may get that message twice. A second parameter of "cacheRefresh" adds
 * delcache=1 to the request. The reply is cached unless the "exit" flag in the "usercenter"
 * preferences is set.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class UserInfoTask extends BaseTask {
	private CacheManager cache = CacheManager.getInstance();
	private Gson gson = new GsonBuilder().create();
	private Context context;
	private UserInfo userInfo;
	private boolean offlineOnly;
	private Handler handler;
	/**
	 * Static, so every instance reads and writes the same cache entry.
	 */
	public static String CACHE_KEY = "user_info";

	public UserInfoTask(Context context, Handler handler, boolean offlineOnly) {
		super();
		this.context = context;
		this.handler = handler;
		this.offlineOnly = offlineOnly;
	}

	@Override
	protected void onPostExecute(Object result) {
		showUserInfo((UserInfo) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadUserInfo((String[]) params);
	}

	protected void showUserInfo(UserInfo result) {
		super.onPostExecute(result);
		handler.obtainMessage(1001, result).sendToTarget();
	}

	protected UserInfo loadUserInfo(String... params) {
		if (!offlineOnly) {
			try {
				if (!StringUtil.isEmpty(CACHE_KEY)) {
					CacheManager cacheManager = CacheManager.getInstance();
					String aUserInfo = cacheManager.getString(CACHE_KEY);
					if (!StringUtil.isEmpty(aUserInfo)) {
						Type objectType = new TypeToken<UserInfo>() {
						}.getType();
						// The cached user is also stored in the userInfo field; the fetch then
						// overwrites it when a reply parses.
						userInfo = gson.fromJson(aUserInfo,
								objectType);
						handler.obtainMessage(1001, userInfo)
								.sendToTarget();
					}
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		// params needs at least one entry; an empty array throws ArrayIndexOutOfBoundsException at
		// params[0]. With one entry, op is "" and no delcache is sent.
		if (params.length >= 2) {
			return fetchUserInfo(params[0].toString(), params[1]);
		}

		return fetchUserInfo(params[0].toString(), "");
	}

	private UserInfo fetchUserInfo(String ggid, String op) {

		Map<String, Object> bparams = ApiClient.newParams();
		bparams.put("ggid", ggid);
		// op must not be null. Only the exact string "cacheRefresh" adds delcache.
		if (op.equals("cacheRefresh")) {
			bparams.put("delcache", 1);
		}

		ResponseBean rb = null;
		try {
			rb = ApiClient.get(ApiConfig.USER_INFO_URL, bparams, true,
					CACHE_KEY);
			if (rb == null) {
				return null;
			}

		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		try {
			Type objectType = new TypeToken<UserInfo>() {
			}.getType();
			// If ApiClient.get threw, rb is still null, so this dereference throws inside the try
			// and the method returns null.
			userInfo = gson.fromJson(rb.Content, objectType);
		} catch (Exception e) {
			// A reply that is not user info returns null and is not cached.
			ErrorLogger.log(e);
			return null;
		}

		try {
			// 不缓存退出登录信息
			if (!PrefsUtil.getBoolean(context, "usercenter", "exit")) {
				cache.putString(CACHE_KEY, rb.Content);
			}
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
		// The returned object is the same one stored in the userInfo field.
		return userInfo;
	}

}
