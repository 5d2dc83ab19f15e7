package unnamed;

import java.io.Serializable;

/**
 * A monthly-subscription area, handed to MonthDetailActivity as "data".
 */
public class AreaInfo implements Serializable {
	/**
	 * Serializable so it can travel as an intent extra.
	 */
	public String area_id;
}
