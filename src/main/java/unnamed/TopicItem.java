package unnamed;

/**
 * A book of a topic page.
 */
public class TopicItem {
	/**
	 * BookId is 0 and the names are null until set.
	 */
	public int BookId;
	public String BookName;
	public String Author;
}
