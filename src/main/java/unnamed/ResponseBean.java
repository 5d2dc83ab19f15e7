package unnamed;

/**
 * The server's reply envelope: Content holds the payload as JSON text.
 */
public class ResponseBean {
	/**
	 * Defaults to false, so a reply that never sets it reads as failed.
	 */
	public boolean Success;
	public String Content;
	public String ErrorMsg;
}
