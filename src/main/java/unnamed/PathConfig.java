package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files, and the screen it draws on.
 */
public class PathConfig {
	public static final String ROOT = Environment.getExternalStorageDirectory() + "/bookv4";
	public static final String BASE_DIR = ROOT + "/";

	private Context context;

	private PathConfig(Context context) {
		// The application context, so holding it never keeps an activity alive.
		this.context = context.getApplicationContext();
	}

	public static PathConfig get(Context context) {
		return new PathConfig(context);
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Deletes the cached files of one book.
	 */
	public void clearCache(String bookId) {
		// Only direct files go; delete results are ignored, and a missing folder gives null and
		// deletes nothing.
		File[] files = new File(context.getCacheDir(), bookId).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
