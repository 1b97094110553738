/*
 * Handles taps on three preferences of PrefsActivity, chosen by kind. Kind 0 shows the licenses
 * layout in a dialog. Kind 1 asks for storage write access and opens a directory chooser whose
 * result goes back to the activity. Any other kind shows the privacy policy text rendered from
 * HTML. Every branch returns true, so the click counts as handled.
 */
package app.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.Preference;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnolin.photoresizerhd.PrefsActivity;
import com.pelnolin.photoresizerhd.R;

import dialogs.DialogButtonListener;
import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import permissions.PermissionCompat;
import permissions.PermissionHelper;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    /**
     * 0 and 1 pick their own branches, and every other value opens the privacy policy.
     */
    public final int kind;
    public final PrefsActivity activity;

    public PreferenceClickHandler(PrefsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.kind) {
            case 0:
                AlertDialog.Builder licenseBuilder = new AlertDialog.Builder(this.activity);
                // The licenses layout is inflated with no parent and given to the dialog as its
                // content.
                licenseBuilder.setView(this.activity.getLayoutInflater().inflate(R.layout.licenses, null));
                licenseBuilder.setCancelable(true);
                licenseBuilder.setTitle(this.activity.getResources().getString(R.string.licenses));
                licenseBuilder.setPositiveButton(this.activity.getResources().getString(R.string.ok), new DialogButtonListener(3));
                licenseBuilder.create().show();
                return true;
            case 1:
                // Ask for storage access, then let the user pick the output folder
                int permit = PermissionHelper.checkPermission(this.activity.getBaseContext());
                if (permit != PackageManager.PERMISSION_GRANTED) {
                    boolean showRationale = false;
                    if (Build.VERSION.SDK_INT >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        // Only API 23 and up ask whether a rationale is due. Below 23
                        // showRationale stays false, so the request is always made when the
                        // permission is missing.
                        if (Build.VERSION.SDK_INT >= 32) {
                            showRationale = PermissionCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                        } else if (Build.VERSION.SDK_INT == 31) {
                            showRationale = PermissionCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                        } else if (Build.VERSION.SDK_INT >= 23) {
                            showRationale = PermissionCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                        }
                    }
                    // When the system reports that a rationale is due, no request is made here.
                    if (!showRationale) {
                        PermissionHelper.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                    }
                }
                // The chooser opens right away in every case; the permission answer arrives
                // separately and is not waited for.
                Intent intent = new Intent(this.activity, DirectoryChooserActivity.class);
                // The app name is passed under the directory_name extra.
                intent.putExtra("directory_name", this.activity.getString(R.string.app_name));
                // The activity gets the chosen folder back in onActivityResult under request code
                // 2211.
                this.activity.startActivityForResult(intent, 2211);
                return true;
            default:
                AlertDialog.Builder pbuilder = new AlertDialog.Builder(this.activity);
                View pview = this.activity.getLayoutInflater().inflate(R.layout.privacypolicy, null);
                TextView ptext = (TextView) pview.findViewById(R.id.policy_text);
                // The HTML in the string resource becomes styled spans, kept in a spannable
                // buffer.
                ptext.setText(Html.fromHtml(this.activity.getResources().getString(R.string.privacy_policy_text)), TextView.BufferType.SPANNABLE);
                pbuilder.setView(pview);
                pbuilder.setCancelable(true);
                pbuilder.setTitle(this.activity.getResources().getString(R.string.privacy_policy));
                pbuilder.setPositiveButton(this.activity.getResources().getString(R.string.ok), new DialogButtonListener(4));
                pbuilder.create().show();
                return true;
        }
    }
}
