package unnamed;

import java.io.IOException;

/**
 * The cache for callers that do not handle write errors: a failed write is logged.
 */
public class DataCache extends CacheManager {
	private static DataCache instance;

	public static synchronized DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}

	/**
	 * Drops the throws clause, so callers cannot tell that a write failed.
	 */
	@Override
	public void putString(String key, String value) {
		try {
			super.putString(key, value);
		} catch (IOException e) {
			ErrorLogger.log(e);
		}
	}
}
