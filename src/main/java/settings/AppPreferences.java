package settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnolin.photoresizerhd.R;

/**
 * Settings of the screens: install puts the defaults of xml/prefs into the settings once.
 */
public final class AppPreferences {
    public static void install(Activity activity) {
        PreferenceManager.setDefaultValues(activity, R.xml.prefs, false);
    }

    public static SharedPreferences loadPrefs(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }
}
