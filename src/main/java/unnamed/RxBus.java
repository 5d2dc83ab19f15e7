package unnamed;

import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * The app's event bus: posted events go to everyone subscribed to getEvents() at the time.
 */
public class RxBus {
	private static final RxBus instance = new RxBus();

	/**
	 * Serialized so posts may come from several threads at once; later subscribers miss earlier
	 * events.
	 */
	private final FlowableProcessor<Object> events = PublishProcessor.create().toSerialized();

	public static RxBus getInstance() {
		return instance;
	}

	public FlowableProcessor<Object> getEvents() {
		return events;
	}

	public void post(Object event) {
		events.onNext(event);
	}
}
