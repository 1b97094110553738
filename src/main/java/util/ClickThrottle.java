package util;

import android.os.SystemClock;

/**
 * Drops clicks that come too soon after the last recorded one: a click counts as throttled while
 * less than INTERVAL ms of SystemClock.elapsedRealtime() have passed since lastClickTime.
 */
public final class ClickThrottle {
    public static final long INTERVAL = 1000L;
    public long lastClickTime;

    public final boolean isThrottled() {
        return SystemClock.elapsedRealtime() - lastClickTime < INTERVAL;
    }

    public final void recordClick() {
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
