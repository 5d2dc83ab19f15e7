package unnamed;

import java.util.List;

/**
 * The user's sign-in page: banner, month, gift and re-sign texts, the number of sign-ins and the
 * days of the month.
 */
public class AttendInfo {
	public String banner;
	public String month;
	public String gift;
	public String resign;
	/**
	 * A count, while the other fields are strings as sent.
	 */
	public int sign_time;
	public List<AttendDay> attendanceCalendars;
}
