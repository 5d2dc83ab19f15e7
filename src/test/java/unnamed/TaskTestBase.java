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

/** The messages a task posts, with the book server running and the user "g1" signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TaskTestBase {
	Context context = RuntimeEnvironment.getApplication();
	List<Integer> whats = new ArrayList<>();
	List<Object> objs = new ArrayList<>();
	Handler handler = new Handler(Looper.getMainLooper(), m -> whats.add(m.what) && objs.add(m.obj));
	BookServer server;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		PrefsUtil.putString(context, "ggid", "g1");
	}

	/** Runs the task to its end (params typed as its doInBackground casts them) and returns the last posted object. */
	@SuppressWarnings("unchecked")
	<T> T run(AsyncTask task, Object[] params) throws Exception {
		task.execute(params).get(20, TimeUnit.SECONDS);
		return idle();
	}

	@SuppressWarnings("unchecked")
	<T> T idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return objs.isEmpty() ? null : (T) objs.get(objs.size() - 1);
	}

	void clear() {
		whats.clear();
		objs.clear();
	}

	void offline() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Requests go to paths the server does not have, so no reply comes. */
	void serverDown() {
		ApiPath.domain = server.url() + "down/";
		ReaderApplication.domains.get(0).domain_name = ApiPath.domain;
	}

	void cache(String key, String value, int minutesOld) throws Exception {
		CacheManager.getInstance().putString(key, value);
		CacheManager.getInstance().file(key).setLastModified(System.currentTimeMillis() - minutesOld * 60000L);
	}
}
