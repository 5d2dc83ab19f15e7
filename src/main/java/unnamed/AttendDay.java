package unnamed;

/**
 * One day of the sign-in calendar; is_sign and is_gift are "1" or "0".
 */
public class AttendDay {
	public String date;
	public String weekday;
	public String is_sign;
	public String is_gift;
	/**
	 * A boolean, unlike the "1" and "0" strings above it.
	 */
	public boolean visiable;
}
