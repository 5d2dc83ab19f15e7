/*
 * Wrappers over android.util.Log; String.valueOf turns a null message into the text "null" before
 * it reaches Log.
 */
package unnamed;

import android.util.Log;

public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void log(String msg) {
		Log.d("3GBOOK", String.valueOf(msg));
	}
}
