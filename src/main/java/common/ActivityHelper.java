package common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import ui.WindowHelper;

/** Set-up shared by the batch screen's activities. */
public final class ActivityHelper {
    /** The sample factor the batch decodes with: 2 (half size) on a low-RAM device, else 1 (full size). */
    public static int sampleSize(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice() ? 2 : 1;
    }

    /** Keeps the screen's content inside the system bars (the start screen draws behind them). */
    public static void fitSystemWindows(Activity activity) {
        WindowHelper.setDecorFitsSystemWindows(activity.getWindow(), true);
    }
}
