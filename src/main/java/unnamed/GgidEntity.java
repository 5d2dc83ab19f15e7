package unnamed;

/**
 * The user id the server gives this device.
 */
public class GgidEntity {
	/**
	 * Null until set.
	 */
	public String ggid;
}
