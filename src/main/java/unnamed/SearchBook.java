package unnamed;

/**
 * A book of a search result page; dependType 1 marks a book from a transcoded source.
 */
public class SearchBook {
	public int BookId;
	public String BookName;
	public String Author;
	public String Webface;
	public String Detail;
	/**
	 * 0 until set; only 1 marks the transcoded source.
	 */
	public int dependType;
}
