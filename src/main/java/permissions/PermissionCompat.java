package permissions;

import android.app.Activity;
import android.os.Build;

public final class PermissionCompat {
    /** Whether to explain the permission before asking; always false before API 23. */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
