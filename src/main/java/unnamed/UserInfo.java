package unnamed;

/**
 * The user as the user info request answers it.
 */
public class UserInfo {
	/**
	 * Same fields as UserBean, but the two types do not convert into each other.
	 */
	public String ggid;
	public String last_name;
	public String imgUrl;
	public String mobile;
}
