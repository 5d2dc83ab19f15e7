/*
 * Tests the three bookshelf list tasks against the local server through TaskTestBase. Each task
 * posts its own message code on every run. The tests check when a list comes from the server and
 * when from its cache, and what happens offline or with the server down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookshelfTasksTest extends TaskTestBase {

	static List<Integer> ids(List<BookItem> books) {
		List<Integer> ids = new ArrayList<>();
		for (BookItem book : books) ids.add(book.BookId);
		return ids;
	}

	@Test
	public void topListIsFetchedAndReadFromItsCacheOffline() throws Exception {
		// The top list is fetched first, then served from the bookself_top cache when offline;
		// once that file is deleted, an offline run gives null.
		List<BookItem> top = run(new BookshelfTopTask(context, handler), new Void[0]);
		assertEquals(Arrays.asList(101, 102), ids(top));
		assertEquals("山河故人", top.get(0).BookName);
		offline();
		assertEquals(Arrays.asList(101, 102), ids(run(new BookshelfTopTask(context, handler), new Void[0])));
		CacheManager.getInstance().file("bookself_top").delete();
		assertNull(run(new BookshelfTopTask(context, handler), new Void[0]));
		assertEquals(Arrays.asList(65, 65, 65), whats);
	}

	@Test
	public void bottomListIsCachedForThirtyMinutes() throws Exception {
		assertEquals(Arrays.asList(103), ids(run(new BookshelfBottomTask(context, handler), new Void[0])));
		// The bottom list keeps an entry aged 29 and refetches one aged 31.
		cache("bookself_bottom", "[{\"BookId\":7}]", 29);
		assertEquals(Arrays.asList(7), ids(run(new BookshelfBottomTask(context, handler), new Void[0])));
		cache("bookself_bottom", "[{\"BookId\":7}]", 31);
		assertEquals(Arrays.asList(103), ids(run(new BookshelfBottomTask(context, handler), new Void[0])));
		assertEquals(Arrays.asList(97, 97, 97), whats);
	}

	@Test
	public void cachedListsAreKeptWhenTheServerIsDown() throws Exception {
		assertEquals(Arrays.asList(102, 103), ids(run(new RecommendListTask(context, handler), new Void[0])));
		cache("bookself_bottom", "[{\"BookId\":7}]", 31);
		// With the server down, each task falls back to its cache even past the age limit, as the
		// bottom entry aged 31 shows.
		serverDown();
		assertEquals(Arrays.asList(102, 103), ids(run(new RecommendListTask(context, handler), new Void[0])));
		assertEquals(Arrays.asList(7), ids(run(new BookshelfBottomTask(context, handler), new Void[0])));
		// The recommend task posts 39 and the bottom task 97.
		assertEquals(Arrays.asList(39, 39, 97), whats);
	}
}
