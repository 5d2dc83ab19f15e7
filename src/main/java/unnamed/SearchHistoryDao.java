package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The search dictionary: suggestion keywords in a SQLite table, each with the time of the sync
 * that stored it.
 */
public class SearchHistoryDao extends SQLiteOpenHelper {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; the L makes the arithmetic long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	public SearchHistoryDao(Context context) {
		super(context, "search_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No key or unique rule, so a duplicate keyword in a sync is stored twice.
		db.execSQL("CREATE TABLE keywords (keyStr TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** True when the table is empty or its last sync is more than a day old. */
	public boolean needsSync() {
		Cursor c = getReadableDatabase().rawQuery("SELECT MAX(time) FROM keywords", null);
		try {
			// MAX over an empty table gives one NULL row, hence isNull; for example, a stamp 25
			// hours old is past DAY.
			return !c.moveToFirst() || c.isNull(0) || System.currentTimeMillis() - c.getLong(0) > DAY;
		} finally {
			c.close();
		}
	}

	/** The keywords that hold the typed text. */
	public List<HotKeyword> queryByKeyword(String keyword) {
		List<HotKeyword> list = new ArrayList<HotKeyword>();
		// A substring match with the text bound as an argument, so "河故" finds 山河故人.
		Cursor c = getReadableDatabase().rawQuery("SELECT keyStr FROM keywords WHERE keyStr LIKE ?",
				new String[]{"%" + keyword + "%"});
		try {
			while (c.moveToNext()) {
				HotKeyword k = new HotKeyword();
				k.keyStr = c.getString(0);
				list.add(k);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Replaces the stored keywords with these, stamped with the current time. */
	public void saveKeywords(List<HotKeyword> keywords) {
		SQLiteDatabase db = getWritableDatabase();
		long now = System.currentTimeMillis();
		// One transaction: if an insert throws, the delete rolls back too and the old keywords
		// stay.
		db.beginTransaction();
		try {
			db.delete("keywords", null, null);
			for (HotKeyword k : keywords) {
				ContentValues values = new ContentValues();
				values.put("keyStr", k.keyStr);
				// Every row gets the same stamp, so MAX(time) is the time of the last sync.
				values.put("time", now);
				db.insert("keywords", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
