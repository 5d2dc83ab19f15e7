// Stand-in for the HiPermission library (me.weyye.hipermission): checks the listed permissions;
// all granted -> onFinish(); otherwise asks the system for the missing ones, waits for the user's
// answer (the activity resumed after the request) and reports each of them through
// onGuarantee(permission, position) or onDeny(permission, position), then onFinish() when all are
// granted. No explanation dialog is shown: title, message and animation style are kept only.
package me.weyye.hipermission;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {

    static final int REQUEST_CODE = 0x7e1;

    private final Activity activity;
    private String title;
    private String message;
    private List<PermissionItem> permissions = new ArrayList<>();
    private int style;

    private HiPermission(Activity activity) {
        this.activity = activity;
    }

    public static HiPermission create(Activity activity) {
        return new HiPermission(activity);
    }

    /** The title of the explanation dialog. */
    public HiPermission title(String title) {
        this.title = title;
        return this;
    }

    /** The message of the explanation dialog. */
    public HiPermission msg(String message) {
        this.message = message;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    /** The animation style of the explanation dialog. */
    public HiPermission animStyle(int style) {
        this.style = style;
        return this;
    }

    /**
     * Checks the permissions and reports through the callback: all granted -> onFinish() at once;
     * otherwise asks the system for the missing ones and reports its answer.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        // onClose is never called here, since no dialog is shown; the library calls it when the
        // user closes its dialog.
        List<Integer> missing = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i).permission;
            if (!granted(permission)) {
                missing.add(i);
                names.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        ActivityCompat.requestPermissions(activity, names.toArray(new String[0]), REQUEST_CODE);
        activity.getApplication().registerActivityLifecycleCallbacks(new Answer(missing, callback));
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The system's answer: the request's dialog pauses the activity, and the activity is resumed
     * once the user answered. The asked permissions are checked again then: onGuarantee for each
     * granted one and onFinish when all are, onDeny for each one still denied.
     */
    private class Answer implements Application.ActivityLifecycleCallbacks {

        private final List<Integer> asked;
        private final PermissionCallback callback;
        private boolean paused;

        Answer(List<Integer> asked, PermissionCallback callback) {
            this.asked = asked;
            this.callback = callback;
        }

        @Override
        public void onActivityPaused(Activity a) {
            paused |= a == activity;
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a != activity || !paused) {
                return;
            }
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            boolean all = true;
            for (int i : asked) {
                String permission = permissions.get(i).permission;
                if (granted(permission)) {
                    callback.onGuarantee(permission, i);
                } else {
                    all = false;
                    callback.onDeny(permission, i);
                }
            }
            if (all) {
                callback.onFinish();
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle state) {
        }
    }
}
