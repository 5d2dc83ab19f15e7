package unnamed;

/**
 * Posted through RxBus when a phone number is bound.
 */
public class PhoneEvent {
	public String phoneNum;

	/**
	 * Only subscribers that exist at post time get it; RxBus replays nothing.
	 */
	public PhoneEvent(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
