/*
 * Sends a throwable and its stack trace to the Android error log.
 */
package unnamed;

import android.util.Log;

public class ErrorLogger {

	public static void log(Throwable e) {
		Log.e("3GBOOK", "error", e);
	}
}
