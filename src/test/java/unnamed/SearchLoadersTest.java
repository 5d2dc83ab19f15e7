/*
 * Tests the search-side loaders: hot keywords, the keyword search list and RelatedBooksTask. The
 * tests cover where each reads and writes its cache and when cached data is posted alone, posted
 * before a fresh server reply, or used offline.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchLoadersTest extends TaskTestBase {
	/**
	 * A cached hot-keyword reply in the shape the loader reads: a data list of entries whose
	 * hvalue holds a BookName.
	 */
	static final String CACHED = "{\"data\":[{\"hvalue\":{\"BookName\":\"缓存\"}}]}";

	@Test
	public void hotKeywordsComeFromServerThenFromFreshCache() throws Exception {
		new HotKeywordLoader(handler).loadHotKeywords();
		assertEquals(asList("1000:[山河故人, 星海行者, 青石巷, 苏晚]"), take());
		assertTrue(cache.getString("BookSearchHotKey").contains("苏晚"));
		// A fresh entry is posted twice and the server is not used.
		cache.putString("BookSearchHotKey", CACHED);
		new HotKeywordLoader(handler).loadHotKeywords();
		assertEquals(asList("1000:[缓存]", "1000:[缓存]"), take());
		// At 121 minutes the entry is stale: the cache is posted, then the server's list.
		cache("BookSearchHotKey", CACHED, 121);
		new HotKeywordLoader(handler).loadHotKeywords();
		assertEquals(asList("1000:[缓存]", "1000:[山河故人, 星海行者, 青石巷, 苏晚]"), take());
	}

	@Test
	public void hotKeywordsOfflineUseCacheOr2000() throws Exception {
		// Offline with no cache, only 2000 with null is posted. A 500-minute-old entry is still
		// posted twice.
		offline();
		new HotKeywordLoader(handler).loadHotKeywords();
		assertEquals(asList("2000:null"), take());
		cache("BookSearchHotKey", CACHED, 500);
		new HotKeywordLoader(handler).loadHotKeywords();
		assertEquals(asList("1000:[缓存]", "1000:[缓存]"), take());
	}

	@Test
	public void searchPagesByKeyWithTranscodedBooks() {
		// The arguments are page, page size, key, then "1" or "0" and 0 or 1. "1" with 0 adds
		// books 9001 and 9002, and the second item has dependType 1.
		new SearchListLoader(handler, 1, 20, "山河", "1", 0).loadSearchList();
		assertEquals(asList("1002:[101, 9001, 9002]"), take());
		assertEquals(1, ((SearchBook) ((java.util.List<?>) objs.get(0)).get(1)).dependType);
		new SearchListLoader(handler, 1, 20, "山河", "1", 1).loadSearchList();
		new SearchListLoader(handler, 1, 20, "山河", "0", 0).loadSearchList();
		new SearchListLoader(handler, 2, 20, "林青", "0", 0).loadSearchList();
		assertEquals(asList("1002:[101, 9002]", "1002:[101]", "1002:[]"), take());
		// Each search overwrites search_list_searchkey, so the last, empty search leaves "[]".
		assertEquals("[]", cache.getString("search_list_searchkey"));
	}

	@Test
	public void relatedBooksUseFreshCacheAndRefetchOldOne() throws Exception {
		// The related list is kept under book_related_list_<id>. A fresh entry is posted alone,
		// while one 121 minutes old is posted before the server's list.
		run(new RelatedBooksTask(context, handler, 101), new Void[0]);
		assertEquals(asList("3:[103, 102]"), take());
		cache.putString("book_related_list_101", "[{\"BookId\":555}]");
		run(new RelatedBooksTask(context, handler, 101), new Void[0]);
		assertEquals(asList("3:[555]"), take());
		cache("book_related_list_101", "[{\"BookId\":555}]", 121);
		run(new RelatedBooksTask(context, handler, 101), new Void[0]);
		assertEquals(asList("3:[555]", "3:[103, 102]"), take());
		// A failed request (no such book) answers null.
		run(new RelatedBooksTask(context, handler, 999), new Void[0]);
		assertEquals(asList("3:null"), take());
	}
}
