/*
 * Runs Robolectric tests of chapter downloading and ordering against the shared test server,
 * signed in as "d1". setUp records every handler message and every broadcast on three actions.
 * download() marks a book as downloading, runs a ChapterDownloadThread with a nine-element
 * argument array, and waits for it. It then idles the main looper so the posted messages and
 * broadcasts reach the recorders. The tests check the chapter and catalogue files the thread
 * writes, the message types and broadcast extras, and how tickets and orders bill the balance a
 * test sets on the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrotia.bookv4.common.ReaderApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {
	private Context context;
	private BookServer server;
	private final List<Message> messages = new ArrayList<>();
	private final List<Intent> broadcasts = new ArrayList<>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		context = ReaderApplication.getInstance();
		server = TestServer.start();
		PrefsUtil.putString(context, "ggid", "d1");
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The Looper recycles msg once handleMessage returns, so a copy is kept instead of
				// the original.
				messages.add(Message.obtain(msg));
			}
		};
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcasts.add(intent);
			}
		};
		// The thread broadcasts on per-book actions (download101, download102) and on
		// download_action. One receiver is registered for all three.
		for (String action : new String[]{"download101", "download102", "download_action"}) {
			context.registerReceiver(receiver, new IntentFilter(action));
		}
	}

	/**
	 * The array holds the first chapter, last chapter, user id, book id, type, the payload that
	 * returns as the end message's obj, then "1", null and "t1".
	 */
	private ChapterDownloadThread download(String book, String first, String last, String type) throws Exception {
		// The thread removes the book from this set when it finishes, which the first test checks.
		ReaderApplication.getInstance().getDownloadingBooks().add(book);
		ChapterDownloadThread thread = new ChapterDownloadThread(context, handler,
				new String[]{first, last, "d1", book, type, "payload", "1", null, "t1"});
		thread.setBook(BookCollectionTaskTest.book(Integer.parseInt(book), "b" + book, 3, null));
		thread.start();
		// The 20-second bound makes a hanging download fail the test instead of blocking it.
		thread.join(20000);
		ShadowLooper.idleMainLooper();
		return thread;
	}

	private static String chapter(String book, int n) {
		// Chapter n of a book is stored as cacheDir/book/n.t. A chapter that was never written
		// reads as "", as chapter 1 shows when only 2 to 3 are fetched.
		return FileStorage.read(ChapterDownloadThread.cacheDir + book + "/" + n + ".t");
	}

	@Test
	public void downloadsTheRangeThenTheCatalogueAndReportsTheEnd() throws Exception {
		download("101", "2", "3", "all");
		assertEquals("", chapter("101", 1));
		assertEquals("渡口的船夫说，今天的水太急。", chapter("101", 2));
		assertEquals("十年后，他又站在了村口。", chapter("101", 3));
		assertTrue(FileStorage.read(ChapterDownloadThread.cacheDir + "101/" + BookDownloader.CATALOG_FILE)
				.contains("第一章 出发"));
		// The first message is 10033. The last one is -1 and carries the payload back.
		assertEquals(10033, messages.get(0).what);
		Message end = messages.get(messages.size() - 1);
		assertEquals(-1, end.what);
		assertEquals("payload", end.obj);
		// Of the four broadcasts, the second carries index 3 (the last chapter) and the third
		// carries downFinish.
		assertEquals(4, broadcasts.size());
		assertEquals(3, broadcasts.get(1).getIntExtra("index", 0));
		assertTrue(broadcasts.get(2).getBooleanExtra("downFinish", false));
		assertFalse(ReaderApplication.getInstance().getDownloadingBooks().contains("101"));
		assertTrue(StoragePath.isBookStored(context, 101));
		assertTrue(PrefsUtil.getBoolean(context, "bookrack", "refresh_bookrack"));
	}

	@Test
	public void aRefusedTicketStopsBeforeAnyChapter() throws Exception {
		// Deletes any chapter file left by an earlier test, so that the "" check below proves
		// nothing was written.
		new File(ChapterDownloadThread.cacheDir + "102/1.t").delete();
		// User d1 has not bought book 102, so the ticket is refused. Exactly one message (-2 with
		// the payload) is posted, and no broadcast is sent.
		ChapterDownloadThread thread = download("102", "1", "2", "all");
		assertTrue(thread.isStopped());
		assertEquals(1, messages.size());
		assertEquals(-2, messages.get(0).what);
		assertEquals("payload", messages.get(0).obj);
		assertEquals("", chapter("102", 1));
		assertTrue(broadcasts.isEmpty());
	}

	@Test
	public void aStopBetweenChaptersSkipsTheCompletion() throws Exception {
		ChapterDownloadThread thread = new ChapterDownloadThread(context, handler,
				new String[]{"1", "3", "d1", "101", "all", "payload", "2", null, "t1"});
		// The flag is set before run(), which runs on the test thread. No message is posted, and
		// the only broadcast is on download_action.
		thread.setStopped(true);
		thread.run();
		ShadowLooper.idleMainLooper();
		assertTrue(messages.isEmpty());
		assertEquals(1, broadcasts.size());
		assertEquals("download_action", broadcasts.get(0).getAction());
	}

	@Test
	public void ordersPostTheirListsAndOnlyAPaidPurchaseDownloads() throws Exception {
		// Removes any old catalogue, so the polling below only sees one written after the paid
		// order.
		new File(ChapterDownloadThread.cacheDir + "102/" + BookDownloader.CATALOG_FILE).delete();
		OrderTask vip = new OrderTask(context, handler, null);
		// get() waits for the background work, but the result is posted through the main looper,
		// so idling is still needed. vipinfo posts 1003 with two items, and the second item is
		// priced at 10.
		vip.execute("vipinfo", "d2", "102", "1", "0").get();
		ShadowLooper.idleMainLooper();
		assertEquals(1003, messages.get(0).what);
		List<?> items = (List<?>) messages.get(0).obj;
		assertEquals(2, items.size());
		assertEquals(10, ((OrderItem) items.get(1)).price);

		// Both end before either posts: each posts under its own message type.
		new OrderTask(context, handler, null).execute("down_info", "d2", "102", "1", "1").get();
		new OrderTask(context, handler, null).execute("order", "d2", "102", "1", "all", "2", "t1").get();
		ShadowLooper.idleMainLooper();
		assertEquals(1003, messages.get(1).what);
		ApiResponse refused = (ApiResponse) messages.get(2).obj;
		assertEquals(1004, messages.get(2).what);
		assertFalse(refused.Success);

		// With a balance of 10, the same order that was refused with 1004 now succeeds and starts
		// a background download. The catalogue is polled for up to 100 × 50 ms = 5 s.
		server.setBalance("d2", 10);
		new OrderTask(context, handler, null).execute("order", "d2", "102", "1", "all", "2", "t1").get();
		ShadowLooper.idleMainLooper();
		assertTrue(((ApiResponse) messages.get(3).obj).Success);
		for (int i = 0; i < 100 && chapterCatalogue().isEmpty(); i++) Thread.sleep(50);
		assertTrue(chapterCatalogue().contains("第二章 星门"));
	}

	@Test
	public void chaptersAreBilledOnceEach() throws Exception {
		// This thread is never started. It only serves to call fetchChapter and fetchDownloadInfo
		// directly.
		ChapterDownloadThread thread = new ChapterDownloadThread(context, handler,
				new String[]{"1", "2", "d3", "102", "all", "payload", "1", null, "t1"});
		server.setBalance("d3", 10);
		// A single-chapter order for chapter 1 costs 5 of the 10, so chapter 1 can be fetched and
		// chapter 2 cannot yet.
		new OrderTask(context, handler, null).execute("order", "d3", "102", "1", "single", "1", "t1").get();
		ShadowLooper.idleMainLooper();
		assertTrue(((ApiResponse) messages.get(0).obj).Content.contains("\"cost\":5"));
		assertTrue(thread.fetchChapter("d3", 102, 1, 0).Success);
		assertFalse(thread.fetchChapter("d3", 102, 2, 0).Success);

		// The "all" ticket bills only the remaining chapter: cost 5 brings the balance to 0.
		// Chapter 2 then opens, while book 103, never bought, stays closed.
		ResponseBean ticket = thread.fetchDownloadInfo("d3", 102, 1, "all", "t1");
		assertTrue(ticket.Content, ticket.Content.contains("\"cost\":5,\"balance\":0"));
		assertTrue(thread.fetchChapter("d3", 102, 2, 0).Success);
		assertFalse(thread.fetchChapter("d3", 103, 1, 0).Success);
	}

	private static String chapterCatalogue() {
		return FileStorage.read(ChapterDownloadThread.cacheDir + "102/" + BookDownloader.CATALOG_FILE);
	}
}
