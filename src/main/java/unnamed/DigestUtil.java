package unnamed;

import java.security.MessageDigest;

/**
 * Request signatures: the lower-case MD5 hex of the UTF-8 text.
 */
public class DigestUtil {

	public String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns negative bytes into 0 to 255, so each byte gives two digits, 32
				// in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			ErrorLogger.log(e);
			return "";
		}
	}
}
