/*
 * Keeps a batch resize's state across activity instances: attachActivity drops the progress dialog
 * of the previous activity, unbinds both screens, binds the one matching mode to this controller
 * and, while a job is still running, lets the job show a fresh progress dialog on the new
 * activity.
 */
package app.multifile.ui;

import android.app.Dialog;
import android.app.ProgressDialog;

import settings.FolderSettings;
import com.pelnolin.photoresizerhd.multi.MultipleFilesActivity;
import util.AppUtils;

import java.util.ArrayList;

public final class BatchController {
    public MultipleFilesActivity activity;

    public ProgressDialog progressDialog;
    public ResizeJob job;
    public ResultScreen resultScreen;
    public SettingsScreen settingsScreen;
    public ArrayList resultUris;

    public ArrayList sourceUris;
    public ArrayList failures;
    public FolderSettings optionsHolder;
    public Object pendingTask;
    public int mode;
    public int bytesBefore;
    public int bytesAfter;
    public int sampleSize;

    public final void attachActivity(MultipleFilesActivity activity) {

        // remove dialog if shown
        Dialog dialog = this.progressDialog;
        // A dialog without a window is not dismissed, but the reference is still cleared.
        if (dialog != null && dialog.getWindow() != null) {
            if (this.progressDialog.isShowing()) {
                try {
                    AppUtils.dismissDialog(this.progressDialog);
                } catch (Exception ignore) {
                    // do nothing
                }
            }

            // Clearing the reference makes updateProgressDialog create a new dialog instead of
            // updating the old one.
            this.progressDialog = null;
        }

        // Old bindings are cleared before binding the new activity. Mode 2 binds through
        // resultScreen, any other mode through settingsScreen.
        SettingsScreen settingsScreen = this.settingsScreen;
        settingsScreen.controller = null;
        ResultScreen resultScreen = this.resultScreen;
        resultScreen.state = null;
        this.activity = activity;

        if (this.mode == 2) {
            resultScreen.bind(this);
        } else {
            settingsScreen.bind(this);
        }

        ResizeJob job = this.job;
        // A finished or absent job needs no dialog.
        if (job != null && job.running) {
            job.updateProgressDialog();
        }
    }
}
