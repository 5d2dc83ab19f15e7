package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests to the book server. The cache name names the entry the caller keeps; it is not read
 * here.
 */
public class ApiClient {

	/**
	 * The parameters every request carries: device id, app version and channel.
	 */
	public static Map<String, Object> newParams() {
		AppInfo appInfo = AppInfo.getInstance();
		// LinkedHashMap keeps insertion order: device id, app version, channel, then whatever the
		// caller adds.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put(ApiConfig.DEVICE_ID, appInfo.getDeviceId());
		params.put(ApiConfig.APP_VERSION, appInfo.getAppVersion());
		// 0 is the channel sent when the manifest names none.
		params.put(ApiConfig.CHANNEL, appInfo.getChannel(0));
		return params;
	}

	/**
	 * Returns the reply as received, or null when none came.
	 */
	public static ApiResponse get(String path, Map<String, Object> params, boolean unescape,
			String cacheName) {
		try {
			// Only ApiException is caught. It is logged, and the caller gets null, the same as
			// when no reply came.
			return HttpApiClient.getJson(path, params, unescape, false);
		} catch (ApiException e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	public static ApiResponse post(String path, Map<String, Object> params, boolean unescape,
			String cacheName) {
		try {
			// Unlike get, a post goes through the call that retries.
			return HttpApiClient.postFormWithRetry(path, params, null, unescape, false);
		} catch (ApiException e) {
			ErrorLogger.log(e);
		}
		return null;
	}
}
