package themes;

import android.app.Activity;
import android.util.TypedValue;

/** The alert dialog theme of an activity's theme (0 when it names none). */
public final class ThemeResolver {
    public static int getDialogTheme(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }
}
