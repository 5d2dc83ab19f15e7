/*
 * A process-wide singleton of app, device and user details. Most getters look the value up again
 * on each call, through the application context. The device id is kept in a static field, filled
 * lazily by getDeviceId via initDeviceId, and the ggid is read from prefs by init.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.evrotia.bookv4.common.ReaderApplication;

import java.util.UUID;

/**
 * What the app knows of itself, the device and the signed-in user.
 */
public class AppInfo {
	/**
	 * Created on first getInstance; the method is synchronized, so threads share one instance.
	 */
	private static AppInfo instance;

	public static String deviceId;
	public String ggid;
	public String userId;

	/**
	 * Fixed per instance, so it stays the same for as long as the singleton lives.
	 */
	private final String sessionId = UUID.randomUUID().toString();

	public static synchronized AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	private Context context() {
		return ReaderApplication.getInstance();
	}

	/** Takes the stored user. */
	public void init(Context context) {
		// Only ggid is read here; userId is left as it is.
		ggid = PrefsUtil.getString(context, "ggid");
	}

	/**
	 * The Android id, or a random id kept in prefs when the device gives none.
	 */
	public void initDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtil.isEmpty(id)) {
			id = PrefsUtil.getString(context, "device_id");
			if (StringUtil.isEmpty(id)) {
				// A UUID without its four hyphens: 32 hex characters, stored so later calls reuse
				// it.
				id = UUID.randomUUID().toString().replace("-", "");
				PrefsUtil.putString(context, "device_id", id);
			}
		}
		deviceId = id;
	}

	public String getDeviceId() {
		if (StringUtil.isEmpty(deviceId)) {
			// An empty id is derived again, so the first caller fills it in.
			initDeviceId(context());
		}
		return deviceId;
	}

	public PackageInfo getPackageInfo() {
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			ErrorLogger.log(e);
			// On failure this falls back to an empty PackageInfo, so getAppVersion gives 0 and
			// getVersionName gives null.
			return new PackageInfo();
		}
	}

	public int getAppVersion() {
		return getPackageInfo().versionCode;
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	/** The build's channel; index is the one used when the manifest names none. */
	public String getChannel(int index) {
		try {
			Bundle meta = context().getPackageManager().getApplicationInfo(context().getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Any CHANNEL meta value is turned into a string, so a number works too.
			if (meta != null && meta.get("CHANNEL") != null) return meta.get("CHANNEL").toString();
		} catch (PackageManager.NameNotFoundException e) {
			ErrorLogger.log(e);
		}
		// With no channel, the index comes back as text; getChannel(0) gives "0".
		return String.valueOf(index);
	}

	public String getChannelCode(int index) {
		return getChannel(index);
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getScreenWidth() {
		return PathConfig.get(context()).getScreenWidth();
	}

	public String getCookie() {
		return PrefsUtil.getString(context(), "cookie");
	}

	public String getToken() {
		return PrefsUtil.getString(context(), "token");
	}

	public boolean isOnline() {
		return isNetworkAvailable();
	}

	public boolean isNetworkAvailable() {
		return isNetworkAvailable(context());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or an absent active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Opens the url in the browser. */
	public static void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ReaderApplication.getInstance().startActivity(intent);
	}
}
