/*
 * Constants only: parameter key names and paths relative to the server, used as map keys and path
 * arguments when building requests.
 */
package unnamed;

/**
 * The other request paths of the book server and the parameter names they take.
 */
public class ApiConfig {
	public static final String SIGN_SALT = "3gbook";

	/**
	 * Parameter names. ApiClient.newParams puts DEVICE_ID, APP_VERSION and CHANNEL into every
	 * request's map.
	 */
	public static final String KEY_GGID = "ggid";
	public static final String KEY_SIGN = "sign";
	public static final String DEVICE_ID = "deviceid";
	public static final String APP_VERSION = "appversion";
	public static final String VERSION_CODE = "versioncode";
	public static final String CHANNEL = "channel";
	public static final String BOOK_ID = "bookid";
	public static final String CHAPTER_COUNT = "chaptercount";
	public static final String COOKIE = "cookie";
	public static final String TOKEN = "token";

	/**
	 * Request paths, passed as the path argument of requests.
	 */
	public static final String CHAPTER_URL = "book/chapter";
	public static final String TICKET_URL = "book/ticket";
	public static final String HOT_KEYWORD_URL = "search/hotkey";
	public static final String SEARCH_LIST_URL = "search/list";
	public static final String RELATED_URL = "book/related";
	public static final String RECOMMEND_URL = "bookshelf/recommend";
	public static final String BOTTOM_URL = "bookshelf/bottom";
	public static final String TOPIC_LIST_URL = "topic/list";
	public static final String USER_INFO_URL = "user/info";
	public static final String SPEECH_URL = "speech/upload";
}
