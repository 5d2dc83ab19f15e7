// Stand-in for the permission-request helper library (obfuscated as chn/cho/chp): checks the
// listed permissions; all granted -> onFinish b(); otherwise asks the system for the missing ones
// and reports each of them through onDeny a(permission, position). No explanation dialog is
// shown: title, message and style are kept only.
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class chn {

    static final int REQUEST_CODE = 0x7e1;

    private final Activity activity;
    private String title;
    private String message;
    private List<chp> permissions = new ArrayList<>();
    private int style;

    private chn(Activity activity) {
        this.activity = activity;
    }

    public static chn a(Activity activity) {
        return new chn(activity);
    }

    /** The title of the explanation dialog. */
    public chn a(String title) {
        this.title = title;
        return this;
    }

    /** The message of the explanation dialog. */
    public chn b(String message) {
        this.message = message;
        return this;
    }

    public chn a(List<chp> permissions) {
        this.permissions = permissions;
        return this;
    }

    /** The animation style of the explanation dialog. */
    public chn a(int style) {
        this.style = style;
        return this;
    }

    /** Checks the permissions and reports through the callback. */
    public void a(cho callback) {
        List<String> missing = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i).permission;
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                positions.add(i);
            }
        }
        if (missing.isEmpty()) {
            callback.b();
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        for (int i = 0; i < missing.size(); i++) {
            callback.a(missing.get(i), positions.get(i));
        }
    }
}
