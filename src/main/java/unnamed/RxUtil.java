package unnamed;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

	/** Runs the request on the io scheduler and hands its result to the main thread. */
	public static <T> ObservableTransformer<T, T> transformer() {
		return upstream -> upstream.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}
}
