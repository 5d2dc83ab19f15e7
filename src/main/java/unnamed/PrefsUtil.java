/*
 * Reads and writes single SharedPreferences values in private mode, opening the named file again
 * on every call rather than holding it.
 */
package unnamed;

import android.content.Context;

/**
 * Shared preferences: strings in the "settings" file, flags in the file the caller names.
 */
public class PrefsUtil {
	private static final String SETTINGS = "settings";

	/** Null when unset. */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		// apply() updates the in-memory value at once and writes to disk in the background, so a
		// getString right after already sees the new value.
		context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String file, String key) {
		// An absent key reads as false.
		return getBoolean(context, file, key, false);
	}

	public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
}
