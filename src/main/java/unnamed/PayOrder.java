package unnamed;

/**
 * The WeChat pay order the server hands over as "payInfo".
 */
public class PayOrder {
	/**
	 * Field names keep their given mix of cases and underscores.
	 */
	public String clientReqSign;
	public String nonce_str;
	public String prepay_id;
	public String timestamp;
}
