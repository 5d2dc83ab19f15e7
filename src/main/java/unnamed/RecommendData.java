package unnamed;

import java.util.Map;

/**
 * The recommended apps; top_item is the one shown on top.
 */
public class RecommendData {
	/**
	 * Null until set; keys and values are both text.
	 */
	public Map<String, String> top_item;
}
