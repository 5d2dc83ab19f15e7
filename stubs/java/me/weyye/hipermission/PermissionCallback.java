// Stand-in for the HiPermission library (me.weyye.hipermission): the result callback.
package me.weyye.hipermission;

public interface PermissionCallback {

    /** The explanation dialog was closed. */
    void onClose();

    /** Every permission is granted. */
    void onFinish();

    /** This permission (at this position in the list) is not granted. */
    void onDeny(String permission, int position);

    /** This permission (at this position in the list) is granted. */
    void onGuarantee(String permission, int position);
}
