/*
 * Reacts to a pick in the longer-edge size list, ignoring indices outside the options array. A
 * preset passes its value to the SelectableHolder callback. The entry whose value is 0 instead
 * opens a second dialog with an EditText, prefilled from the current maxSize and watched by a
 * ResizeTextWatcher. From there the show listener and the OK and Cancel buttons take over through
 * the shared InputDialogState.
 */
package app.multifile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dialogs.InputDialogState;

import common.SelectableHolder;
import dialogs.DialogButtonListener;
import app.editor.ResizeTextWatcher;
import app.editor.ShowListener;
import settings.FolderSettings;

import com.pelnolin.photoresizerhd.R;

public final class ResizeOptionDialogListener implements DialogInterface.OnClickListener {
    public final SettingsScreen session;
    public final Quantity[] options;
    public final SelectableHolder callback;

    public ResizeOptionDialogListener(SettingsScreen session, Quantity[] options, SelectableHolder callback) {
        this.session = session;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Quantity[] options = this.options;
        // Negative values, such as the button constants a dialog may report, fall outside this
        // check and do nothing.
        if (which < options.length && which >= 0) {
            int value = options[which].value;

            // The custom entry opens a dialog to enter the longer edge size
            if (value == 0) {
                BatchController state = this.session.controller;
                int previousValue = ((ResizeOptions) state.optionsHolder.value).maxSize;

                InputDialogState dialogState = new InputDialogState();
                // The watcher and the show listener share this state object, which receives its
                // dialog only after create().
                dialogState.updating = false;
                ResizeTextWatcher watcher = new ResizeTextWatcher(2, dialogState);
                dialogState.owner = state;

                int initialSize;
                // Negative stored sizes are percentages (-50 is the 50% entry), and 1000000 is the
                // "don't resize" entry, so neither is a pixel size to edit. Both fall back to 480,
                // while a stored 1600 is shown as is.
                if (previousValue < 0 || previousValue == 1000000) {
                    initialSize = 480;
                } else {
                    initialSize = previousValue;
                }

                FolderSettings pendingSettings = new FolderSettings(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(state.activity);
                View customView = state.activity.getLayoutInflater().inflate(R.layout.custom_size_view2, null);
                builder.setTitle(state.activity.getResources().getString(R.string.longer_edge_size));
                builder.setView(customView);
                
                builder.setPositiveButton(R.string.ok, new DialogButtonListener(7));
                builder.setNegativeButton(R.string.cancel, new DialogButtonListener(8));
                Dialog dialog = builder.create();
                dialogState.dialog = dialog;
                dialog.setOnShowListener(new ShowListener(dialogState, 2, pendingSettings));
                ((TextView) customView.findViewById(R.id.textViewInfo)).setText("");
                EditText edit = (EditText) customView.findViewById(R.id.editText);
                edit.setText(Integer.toString(initialSize));
                edit.addTextChangedListener(watcher);
                ((AlertDialog) dialogState.dialog).show();
            } else {
                SelectableHolder callback = this.callback;
                if (DialogInterface.BUTTON_POSITIVE != which) {
                    callback.select(value);
                } else {
                    callback.select(null);
                }
            }
        }
    }
}
