package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * The reading records: the last chapter read, keyed by book id.
 */
public class MenuCache {
	public static final String RECORD_FILE = PathConfig.BASE_DIR + "record/menu.dat";

	/** Null when there is no record file or it cannot be parsed. */
	public static LinkedHashMap<String, ChapterInfo> read() {
		String json = FileStorage.read(RECORD_FILE);
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		try {
			// A LinkedHashMap keeps the books in the order the file lists them; an empty file
			// counts as no records.
			return new Gson().fromJson(json,
					new TypeToken<LinkedHashMap<String, ChapterInfo>>() {}.getType());
		} catch (Exception e) {
			ErrorLogger.log(e);
			return null;
		}
	}
}
