/*
 * Switches whether a window's content is laid out inside the system bars or behind them. From API
 * 30 this uses the platform call; before that it uses the decor view's system UI visibility flags.
 */
package ui;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class WindowHelper {
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /** false lets the content draw behind the system bars; true keeps it inside them. */
    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(fits);
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the three layout flags are set or cleared, so any other visibility bits already on
        // the decor view are kept.
        decor.setSystemUiVisibility(fits ? flags & ~LAYOUT_FLAGS : flags | LAYOUT_FLAGS);
    }
}
