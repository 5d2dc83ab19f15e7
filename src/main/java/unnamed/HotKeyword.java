package unnamed;

/**
 * A keyword of the search dictionary, offered as a suggestion while typing.
 */
public class HotKeyword {
	/**
	 * Gson fills this by name, and SearchHistoryDao keeps it in a column of the same name.
	 */
	public String keyStr;
}
