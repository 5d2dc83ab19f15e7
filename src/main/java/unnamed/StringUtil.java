/*
 * A null-or-empty test, and string resource lookup through the application instance.
 */
package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String getString(int resId) {
		return ReaderApplication.getInstance().getString(resId);
	}
}
