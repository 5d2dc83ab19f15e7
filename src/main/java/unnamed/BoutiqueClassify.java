package unnamed;

/**
 * The classify bar of the boutique store, as the server sends it.
 */
public class BoutiqueClassify {
}
