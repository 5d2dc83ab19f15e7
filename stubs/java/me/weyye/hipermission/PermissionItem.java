// Stand-in for the HiPermission library (me.weyye.hipermission): one permission to ask for, with
// the name and icon its explanation dialog would show.
package me.weyye.hipermission;

public class PermissionItem {

    public String permission;
    public String name;
    public int iconRes;

    public PermissionItem(String permission, String name, int iconRes) {
        this.permission = permission;
        this.name = name;
        this.iconRes = iconRes;
    }
}
