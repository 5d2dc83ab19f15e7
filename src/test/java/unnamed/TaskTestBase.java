package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.bookv4.common.ReaderApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bookserver.BookServer;

/** The messages a task or loader posts, with the book server running and the user "g1" signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TaskTestBase {
	Context context = RuntimeEnvironment.getApplication();
	List<Integer> whats = new ArrayList<>();
	List<Object> objs = new ArrayList<>();
	/**
	 * Both adds return true, so handleMessage is skipped and whats and objs stay index-aligned.
	 */
	Handler handler = new Handler(Looper.getMainLooper(), m -> whats.add(m.what) && objs.add(m.obj));
	final CacheManager cache = CacheManager.getInstance();
	BookServer server;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		PrefsUtil.putString(context, "ggid", "g1");
	}

	/** Runs the task to its end (params typed as its doInBackground casts them) and returns the last posted object. */
	@SuppressWarnings("unchecked")
	<T> T run(AsyncTask task, Object[] params) throws Exception {
		// get() waits for doInBackground, but the posted messages wait on the main looper until
		// idle().
		task.execute(params).get(20, TimeUnit.SECONDS);
		return idle();
	}

	@SuppressWarnings("unchecked")
	<T> T idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// Gives null when nothing has been posted.
		return objs.isEmpty() ? null : (T) objs.get(objs.size() - 1);
	}

	/** The messages since the last take as "what:content" (books by id); objs then holds just their objects. */
	List<String> take() {
		idle();
		// Drops objects from earlier steps: with 5 objs and 2 whats, only the last 2 objs are
		// kept.
		objs.subList(0, objs.size() - whats.size()).clear();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < whats.size(); i++) shown.add(whats.get(i) + ":" + show(objs.get(i)));
		whats.clear();
		return shown;
	}

	static String show(Object o) {
		if (o instanceof List) {
			List<String> items = new ArrayList<>();
			for (Object e : (List<?>) o) items.add(show(e));
			return items.toString();
		}
		try {
			// Objects with a public BookId field show as that id. Others, null included, go
			// through String.valueOf.
			return String.valueOf(o.getClass().getField("BookId").get(o));
		} catch (Exception e) {
			return String.valueOf(o);
		}
	}

	void clear() {
		whats.clear();
		objs.clear();
	}

	void offline() {
		// With no active network, the code sees the device as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Requests go to paths the server does not have, so no reply comes. */
	void serverDown() {
		ApiPath.domain = server.url() + "down/";
		ReaderApplication.domains.get(0).domain_name = ApiPath.domain;
	}

	void cache(String key, String value, int minutesOld) throws Exception {
		cache.putString(key, value);
		// Backdates the file's mtime: 31 minutes is now − 1,860,000 ms. The long literal keeps
		// large ages from overflowing int.
		cache.file(key).setLastModified(System.currentTimeMillis() - minutesOld * 60000L);
	}
}
