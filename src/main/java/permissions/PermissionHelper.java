package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/** Storage permission check and request. */
public final class PermissionHelper {
    public static final int REQUEST_CODE = 1;

    /** PackageManager.PERMISSION_GRANTED (0) when WRITE_EXTERNAL_STORAGE is granted, else PERMISSION_DENIED. */
    public static int checkPermission(Context context) {
        return context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid());
    }

    /** Before API 23 permissions are granted at install, so there is nothing to ask. */
    public static void requestPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, REQUEST_CODE);
        }
    }
}
