// Stand-in for the permission-request helper library (obfuscated as chn/cho/chp): the result
// callback.
package unnamed;

public interface cho {

    /** onClose: the explanation dialog was closed. */
    void a();

    /** onFinish: every permission is granted. */
    void b();

    /** onDeny: this permission (at this position in the list) is not granted. */
    void a(String permission, int position);

    /** onGuarantee: this permission (at this position in the list) is granted. */
    void b(String permission, int position);
}
