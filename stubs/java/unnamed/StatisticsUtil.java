// Stand-in for the analytics SDK: logs each call with android.util.Log.
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Each call only logs a line under one tag; nothing is recorded or sent anywhere.
 */
public class StatisticsUtil {

    private static final String TAG = "StatisticsUtil";

    private StatisticsUtil() {
    }

    public static void setDebugMode(boolean on) {
        Log.i(TAG, "debug " + on);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + name(context));
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + name(context));
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end " + page);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
