package unnamed;

/**
 * The user as the user centre shows it.
 */
public class UserBean {
	/**
	 * Retrofit's Gson converter fills these by name from the user centre reply.
	 */
	public String ggid;
	public String last_name;
	public String imgUrl;
	public String mobile;
}
