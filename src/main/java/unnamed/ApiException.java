package unnamed;

/**
 * A request that failed at the transport level after its retries.
 */
public class ApiException extends Exception {

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The cause is kept, so the log shows the underlying failure.
	 */
	public static ApiException http(Exception e) {
		return new ApiException("http error", e);
	}

	public static ApiException io(Exception e) {
		return new ApiException("io error", e);
	}
}
