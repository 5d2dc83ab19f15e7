// Stand-in for the permission-request helper library (obfuscated as chn/cho/chp): one permission
// to ask for, with the name and icon its explanation dialog would show.
package unnamed;

public class chp {

    public String permission;
    public String name;
    public int iconRes;

    public chp(String permission, String name, int iconRes) {
        this.permission = permission;
        this.name = name;
        this.iconRes = iconRes;
    }
}
