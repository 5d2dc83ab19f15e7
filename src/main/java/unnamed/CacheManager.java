package unnamed;

import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.io.IOException;

/**
 * Server replies kept as text files in the app's cache folder, one per key.
 */
public class CacheManager {
	private static CacheManager instance;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	protected File file(String key) {
		// Entries live under data/ in the cache folder, which the system may clear, so any entry
		// can vanish.
		return new File(ReaderApplication.getInstance().getCacheDir(), "data/" + key);
	}

	/** Null when there is no entry. */
	public String getString(String key) {
		File file = file(key);
		return file.isFile() ? FileStorage.read(file.getPath()) : null;
	}

	public void putString(String key, String value) throws IOException {
		File file = file(key);
		if (!FileStorage.write(file.getParent(), file.getName(), value, false)) {
			throw new IOException("cannot write " + file);
		}
	}

	/**
	 * True when the entry is missing or older than the given minutes.
	 */
	public boolean isExpired(String key, int minutes) {
		File file = file(key);
		return !file.isFile()
				|| System.currentTimeMillis() - file.lastModified() > minutes * 60 * 1000L;
	}
}
