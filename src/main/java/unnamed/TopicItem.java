package unnamed;

/**
 * An entry of a topic list.
 */
public class TopicItem {
}
