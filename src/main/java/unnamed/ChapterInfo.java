package unnamed;

/**
 * A chapter of a book; the reading records keep the last one read.
 */
public class ChapterInfo {
	public int menu_id;
	public String menu_name;
}
