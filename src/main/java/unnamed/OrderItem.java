package unnamed;

/**
 * A price line of the order and download screens.
 */
public class OrderItem {
	public String type;
	public String name;
	/**
	 * Held as an int, so there are no fractional prices; it is 0 until set.
	 */
	public int price;
}
