package unnamed;

/**
 * The speech entry the server stored for a book.
 */
public class SpeechResult {
	public int id;
	/**
	 * The book id is text here, while other beans hold BookId as an int.
	 */
	public String bookid;
	public String content;
}
