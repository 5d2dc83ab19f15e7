package unnamed;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Takes one request's result: the value goes to onSuccess, a failure's message to onError.
 */
public abstract class ResultSubscriber<T> implements Observer<T> {

	@Override
	public void onSubscribe(Disposable d) {
	}

	@Override
	public void onNext(T data) {
		onSuccess(data);
	}

	@Override
	public void onError(Throwable e) {
		// A null message arrives as "null", so onError(String) never gets null.
		onError(String.valueOf(e.getMessage()));
	}

	@Override
	public void onComplete() {
	}

	protected abstract void onSuccess(T data);

	protected abstract void onError(String errorMsg);
}
