package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrotia.bookv4.common.ReaderApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The loader tests' common part: the book server, a handler that keeps what it is sent, the cache
 * and the network switch.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoaderTestCase {
	final List<Message> got = new ArrayList<Message>();
	final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message m) {
			got.add(Message.obtain(m));
			return true;
		}
	});
	final CacheManager cache = CacheManager.getInstance();
	Context context;
	/** The objects of the messages last taken. */
	List<Object> objs = new ArrayList<Object>();

	@Before
	public void startServer() throws Exception {
		TestServer.start();
		context = ReaderApplication.getInstance();
	}

	/** Runs the task as the program does and delivers what it posts. */
	void run(AsyncTask task, Object[] params) throws Exception {
		task.execute(params);
		task.get(10, TimeUnit.SECONDS);
	}

	/** The messages delivered so far as "what:content" (books by id), then forgets them. */
	List<String> take() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = new ArrayList<String>();
		objs = new ArrayList<Object>();
		for (Message m : got) {
			shown.add(m.what + ":" + show(m.obj));
			objs.add(m.obj);
		}
		got.clear();
		return shown;
	}

	static String show(Object o) {
		if (o instanceof List) {
			List<String> items = new ArrayList<String>();
			for (Object e : (List<?>) o) items.add(show(e));
			return items.toString();
		}
		try {
			return String.valueOf(o.getClass().getField("BookId").get(o));
		} catch (Exception e) {
			return String.valueOf(o);
		}
	}

	void offline() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Makes the cache entry the given minutes old. */
	void age(String key, int minutes) {
		cache.file(key).setLastModified(System.currentTimeMillis() - minutes * 60000L);
	}
}
