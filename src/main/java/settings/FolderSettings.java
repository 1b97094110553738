package settings;

import android.content.Context;
import android.preference.PreferenceManager;

import app.editor.EditorState;
import app.multifile.ui.ResizeOptions;

import java.io.File;

/**
 * A value handed to the batch screen's listeners: the batch's ResizeOptions (BatchController's
 * optionsHolder), the list screen SettingsScreen (SettingCheckProperty.setting) or the size dialog's
 * ResizeOptionDialogListener (ShowListener mode 2). Also reads and writes the batch settings.
 */
public final class FolderSettings {
    public Object value;

    public FolderSettings() {
    }

    public FolderSettings(Object value) {
        this.value = value;
    }

    /** Turns cropping of the batch (value: its ResizeOptions) on or off and saves the choice. */
    public final void setCropEnabled(Context context, boolean on) {
        ((ResizeOptions) value).cropEnabled = on;
        saveSetting(context, "m_cropEnabled", on ? "1" : "0");
    }

    /** The folder saved as m_desc_folder when it is one, else the editor's output folder. */
    public static File getOutputDir(Context context) {
        String folder = PreferenceManager.getDefaultSharedPreferences(context).getString("m_desc_folder", null);
        if (folder != null && new File(folder).isDirectory()) {
            return new File(folder);
        }
        return EditorState.destinationFolder(context);
    }

    public static void saveSetting(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
