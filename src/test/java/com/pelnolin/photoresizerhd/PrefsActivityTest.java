/*
 * Drives the settings screen under Robolectric by clicking list rows through tap, which finds a
 * preference by its key in the list adapter. The first test follows the output-folder row from the
 * storage-permission request to the folder chooser and back. It checks that a chosen existing
 * folder is stored and shown as the row's summary, and that a path never created leaves the stored
 * value as it was. The second test opens the licenses and privacy-policy rows and checks each
 * dialog's title and text.
 */
package com.pelnolin.photoresizerhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {
    /** Taps the row of the preference with this key in the settings list. */
    private static void tap(PrefsActivity activity, String key) {
        // Runs pending main-looper tasks first, so the list adapter is filled before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Preference; the first one whose key matches is clicked by
            // position and id, as a user tap would be.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // Reaching here means no row carries the key, so the test fails with that key instead of
        // doing nothing.
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void outputFolderIsChosenAndStored() {
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        tap(activity, "dest_folder");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2211, chooser.requestCode);
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());

        File folder = activity.getExternalFilesDir("chosen");
        // Result code 1 with the selected_dir extra imitates the directory chooser reporting a
        // picked folder; the result is routed by the started intent.
        shadowOf(activity).receiveResult(chooser.intent, 1, new Intent().putExtra("selected_dir", folder.getPath()));
        assertEquals(folder.getAbsolutePath(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("desc_folder", null));
        assertEquals(folder.getAbsolutePath(), activity.findPreference("dest_folder").getSummary());

        // The "/none" child was never created, so this second result is expected to be rejected
        // and the earlier path kept.
        shadowOf(activity).receiveResult(chooser.intent, 1, new Intent().putExtra("selected_dir", folder.getPath() + "/none"));
        assertEquals(folder.getAbsolutePath(),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("desc_folder", null));
    }

    @Test
    public void licensesAndPrivacyPolicyOpenTheirDialogs() {
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        tap(activity, "external_licenses");
        // getLatestAlertDialog returns only the most recent dialog, so each check must directly
        // follow its own tap.
        AlertDialog licenses = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licenses.isShowing());
        assertEquals(activity.getString(R.string.licenses), shadowOf(licenses).getTitle());

        tap(activity, "privacy_policy");
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.privacy_policy), shadowOf(policy).getTitle());
        // The policy text is looked up inside the dialog's own view, which exists only while the
        // dialog is showing.
        TextView text = policy.findViewById(R.id.policy_text);
        assertEquals(activity.getString(R.string.privacy_policy_text), text.getText().toString());
    }
}
