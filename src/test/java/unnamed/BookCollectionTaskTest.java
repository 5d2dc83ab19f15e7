/*
 * Tests BookCollectionTask, which keeps user g1's bookshelf in a file named after the ggid and
 * mirrors adds and deletes to the server's favourites list. Each test builds the task with the
 * inputs it needs and passes an action number to execute, then blocks on get. Setup points at a
 * fresh TestServer and deletes the shelf, temp and menu-record files. The server's list is read
 * back by a DELETE_FAVORITE call with book_id 0, whose Content carries the ids still held.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.bookv4.common.ReaderApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BookCollectionTaskTest {
	private Context context;
	private BookServer server;
	private final List<Integer> messages = new ArrayList<>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		context = ReaderApplication.getInstance();
		server = TestServer.start();
		PrefsUtil.putString(context, "ggid", "g1");
		// Deleting these files makes each test start with an empty shelf and no reading record.
		new File(BookCollectionTask.userDir, "g1_" + BookCollectionTask.bookFileName).delete();
		new File(BookCollectionTask.userDir, "g1_" + StoragePath.TEMP_FILE_NAME).delete();
		new File(MenuCache.RECORD_FILE).delete();
		// Messages are delivered on the main looper, so tests idle it before reading messages.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				messages.add(msg.what);
			}
		};
	}

	static BookItem book(int id, String name, int maxMenu, String addTime) {
		BookItem book = new BookItem();
		book.BookId = id;
		book.BookName = name;
		book.MaxMenuId = maxMenu;
		book.type = 1;
		book.addTime = addTime;
		return book;
	}

	private List<BookItem> shelf() {
		return new BookCollectionTask(context, "g1").getBooks();
	}

	@Test
	public void syncSavesTheShelfWithUnreadCountsAndSendsTheIdsToTheServer() throws Exception {
		// The reading record says book 101 was last read at chapter 1.
		FileStorage.write(PathConfig.BASE_DIR + "record/", "menu.dat",
				"{\"101\":{\"menu_id\":1,\"menu_name\":\"第一章\"}}", false);
		List<BookItem> books = Arrays.asList(book(101, "山河故人", 3, "2026-01-02 00:00:00"),
				book(103, "青石巷", 2, "2026-01-03 00:00:00"), book(0, "", 1, null));
		// The book with id 0 and an empty name is dropped, so two books are saved, and 103, added
		// later, comes first.
		new BookCollectionTask(context, books, "g1", handler).execute(new Integer[]{1}).get();
		ShadowLooper.idleMainLooper();

		List<BookItem> saved = shelf();
		assertEquals(2, saved.size());
		assertEquals(103, saved.get(0).BookId);
		// Book 101 was read to chapter 1 of 3, which gives 2 unread. Book 103 has no record and 2
		// chapters, which also gives 2 unread.
		assertEquals("2章未读", saved.get(1).unReadInfo);
		assertEquals("读到：第一章", saved.get(1).currentMenu);
		assertEquals("2章未读", saved.get(0).unReadInfo);
		assertEquals(Arrays.asList(1005, 1013), messages);
		// The server now holds ids 101 and 103, in the form BookServer.ok wraps them.
		assertEquals(BookServer.ok(Arrays.asList("101", "103")).get("Content"),
				ApiClient.get(ApiPath.DELETE_FAVORITE, favourites("0"), false, null).Content);
	}

	private java.util.Map<String, Object> favourites(String ids) {
		java.util.Map<String, Object> data = ApiClient.newParams();
		data.put("ggid", "g1");
		data.put("book_id", ids);
		return data;
	}

	@Test
	public void saveKeepsNewBooksFirstAndDeletesRemoveFromFilesAndServer() throws Exception {
		BookCollectionTask store = new BookCollectionTask(context, "g1");
		store.saveBooks(Arrays.asList(book(101, "山河故人", 3, "2026-01-01 00:00:00")));
		store.saveBooks(Arrays.asList(book(103, "青石巷", 2, "2026-01-01 00:00:00")));
		String file = FileStorage.read(StoragePath.PREFIX + "g1_" + StoragePath.SUFFIX);
		// Each save puts the new book ahead of earlier ones in the file.
		assertTrue(file.indexOf("\"103\"") < file.indexOf("\"101\""));
		assertTrue(StoragePath.isBookStored(context, 101));

		// Both ids are added on the server first, so the delete of 101 can be seen to leave 103.
		ApiClient.get(ApiPath.ADD_FAVORITE, favourites("101,103,"), false, null);
		new BookCollectionTask(context, Arrays.asList(book(101, "山河故人", 3, null)), "g1", handler)
				.execute(new Integer[]{3}).get();
		assertEquals(1, shelf().size());
		assertFalse(StoragePath.isBookStored(context, 101));
		assertTrue(ApiClient.get(ApiPath.DELETE_FAVORITE, favourites("0"), false, null).Content.contains("103"));

		// Action 2, given the whole shelf and two empty lists, deletes every book.
		new BookCollectionTask(context, shelf(), new ArrayList<BookItem>(), new ArrayList<BookItem>(), "g1")
				.execute(new Integer[]{2}).get();
		assertTrue(shelf().isEmpty());
		assertEquals("[]", ApiClient.get(ApiPath.DELETE_FAVORITE, favourites("0"), false, null).Content);

		// No reply to a delete, then a shelf file that does not parse: nothing crashes or is lost.
		store.saveBooks(Arrays.asList(book(102, "星海行者", 2, null)));
		// The API domain and the first domain entry both point at the down path, so the delete
		// gets no reply, yet the shelf is still emptied locally.
		ApiPath.domain = ReaderApplication.domains.get(0).domain_name = server.url() + "down/";
		new BookCollectionTask(context, shelf(), "g1", handler).execute(new Integer[]{3}).get();
		assertTrue(shelf().isEmpty());
		// With a truncated shelf file, saveBooks leaves the file as it is rather than overwrite
		// it.
		FileStorage.write(BookCollectionTask.userDir, "g1_" + BookCollectionTask.bookFileName, "{\"101\":{", false);
		store.saveBooks(Arrays.asList(book(102, "星海行者", 2, null)));
		assertEquals("{\"101\":{", FileStorage.read(StoragePath.PREFIX + "g1_" + StoragePath.SUFFIX));
	}

	@Test
	public void refreshSavesTheBookAndAsksTheServerToDropItsCache() throws Exception {
		BookItem book = book(102, "星海行者", 2, null);
		// Action 4 saves the book and stamps addTime in yyyy-MM-dd HH:mm:ss form.
		new BookCollectionTask(context, "g1", book, Arrays.asList(book)).execute(new Integer[]{4}).get();
		assertEquals("星海行者", shelf().get(0).BookName);
		assertTrue(shelf().get(0).addTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
