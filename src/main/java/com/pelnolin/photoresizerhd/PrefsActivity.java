/*
 * Shows the preference screen from R.xml.prefs and attaches click handlers with ids 0, 1 and 2 to
 * the licenses, destination-folder and privacy-policy entries. Each entry is wired only if
 * findPreference finds it. The destination-folder summary shows the path from
 * EditorState.destinationFolder. When the folder picker returns, the chosen directory is stored in
 * the default SharedPreferences and the summary is recomputed.
 */
package com.pelnolin.photoresizerhd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import settings.AppPreferences;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import app.editor.EditorState;
import app.editor.PreferenceClickHandler;

public class PrefsActivity extends PreferenceActivity {
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 2211 is the folder-picker request.
        if (requestCode == 2211) {
            // Only a confirmed selection is handled; any other result code leaves the preferences
            // and summary unchanged.
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                String currDirPath = intent.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                File currDir = new File(currDirPath);
                // The path is stored only if it names an existing directory, but the summary below
                // is refreshed either way.
                if (currDir.isDirectory() && currDir.exists()) {
                    currDirPath = currDir.getAbsolutePath();
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor defaultSharedPreferencesEditor = defaultSharedPreferences.edit();
                    defaultSharedPreferencesEditor.putString("desc_folder", currDirPath);
                    // apply writes asynchronously, and the summary is then rebuilt from
                    // EditorState.destinationFolder instead of from currDirPath.
                    defaultSharedPreferencesEditor.apply();
                }
                Preference destFolder = findPreference("dest_folder");
                File dstFolder = EditorState.destinationFolder(this);
                destFolder.setSummary(dstFolder.getAbsolutePath());
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs);

        AppPreferences.install(this);

        Preference licenses = findPreference("external_licenses");
        if (null != licenses) {
            // Handler id 0 handles the licenses entry.
            licenses.setOnPreferenceClickListener(new PreferenceClickHandler(this, 0));
        }

        Preference destFolder = findPreference("dest_folder");
        // The path is computed even when the preference is missing, and then only the summary and
        // listener are skipped.
        File dstFolder = EditorState.destinationFolder(this);
        String dstFolderPath = dstFolder.getAbsolutePath();
        if (null != destFolder) {
            destFolder.setSummary(dstFolderPath);
            destFolder.setOnPreferenceClickListener(new PreferenceClickHandler(this, 1));
        }

        Preference privacyPolicy = findPreference("privacy_policy");
        if (null != privacyPolicy)
            privacyPolicy.setOnPreferenceClickListener(new PreferenceClickHandler(this, 2));
    }
}
