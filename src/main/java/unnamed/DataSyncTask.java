package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Fetches the search dictionary from the server and stores it in SearchHistoryDao. Runs on the
 * caller's thread.
 */
public class DataSyncTask {
	private Context context;

	public DataSyncTask(Context context) {
		this.context = context;
	}

	/** Keeps the stored keywords when no reply, a failed one or an unreadable one comes. */
	public void sync() {
		ApiResponse rb = ApiClient.get(ApiPath.SEARCH_DICTIONARY, ApiClient.newParams(), false, null);
		// No reply and a failed reply both return here, before parsing, so the stored keywords are
		// kept.
		if (rb == null || !rb.Success) {
			return;
		}
		try {
			List<HotKeyword> keywords = new Gson().fromJson(rb.Content, new TypeToken<List<HotKeyword>>() {
			}.getType());
			// Gson gives null for empty Content; the table is then left as it was rather than
			// cleared.
			if (keywords != null) {
				new SearchHistoryDao(context).saveKeywords(keywords);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
