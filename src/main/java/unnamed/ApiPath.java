/*
 * Holds the server domain, which can be changed at runtime, and endpoint paths as constants.
 * Requests pass these paths as their path argument. For example, BookDownloader sends CATALOG
 * through ApiClient.get, and ApiService uses USER_GGID as its Retrofit GET path.
 */
package unnamed;

/**
 * Endpoint paths of the book server, relative to domain.
 */
public class ApiPath {
	/** Set from the api_domains setting when the application starts. */
	public static String domain = "";
	/** A path equal to this is requested as it is, with no domain in front; none is set. */
	public static String noDomainPath = "";

	/**
	 * A parameter name, not a path. It is the same text as ApiConfig.KEY_GGID.
	 */
	public static final String GGID = "ggid";

	/**
	 * Each path below is relative, with no leading slash.
	 */
	public static final String ADD_FAVORITE = "book/favorite/add";
	public static final String DELETE_FAVORITE = "book/favorite/delete";
	public static final String DELETE_CACHE = "book/cache/delete";
	public static final String ORDER = "order/vipinfo";
	public static final String DOWN_INFO = "order/downinfo";
	public static final String PURCHASE = "order/purchase";
	public static final String CATALOG = "book/catalog";
	public static final String ATTEND_INFO = "attend/info";
	public static final String ATTEND_CALENDAR = "attend/calendar";
	public static final String ATTEND_TIP = "attend/tip";
	public static final String PHONE_CODE_CHECK = "user/phone/check";
	public static final String BOOKSHELF_TOP = "bookshelf/top";
	public static final String BOUTIQUE_BOOK_INDEX = "boutique/index";
	public static final String BOUTIQUE_BOOK_LIST = "boutique/list";
	public static final String BOUTIQUE_ORIGINAL_LIST = "boutique/original";
	public static final String BOUTIQUE_CLASSIFY = "boutique/classify";
	public static final String CHANNEL_HOT = "channel/hot";
	public static final String CHANNEL_HOT_NOVEL = "channel/hotnovel";
	public static final String CHANNEL_NEW_UPDATE = "channel/newupdate";
	public static final String CHANNEL_RECOMMEND = "channel/recommend";
	public static final String CHANNEL_TOP_RECOMMEND = "channel/toprecommend";
	public static final String CHANNEL_PAGE = "channel/page";
	public static final String FETCH_DATA = "data/fetch";
	public static final String RECOMMEND = "recommend/apps";
	public static final String USER_GGID = "user/ggid";
	public static final String AD_CONFIG = "ad/config";
	public static final String USER_CENTER = "user/center";
	public static final String SEARCH_DICTIONARY = "search/dictionary";
}
