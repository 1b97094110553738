/*
 * Handles clicks for several dialogs, taking its branch from kind (fixed at construction) and
 * casting target to the type that branch needs. With kind 0, a tap on a size list entry does one
 * of two things: it opens a second dialog for a custom width and height, or it starts an
 * ImageResizeTask with the entry's maximum side and the sharpening level from the first dialog's
 * spinner. With kind 1, each result URI of a batch is deleted and sent to the media scanner, the
 * list is emptied and a toast reports the count. Any other kind passes the tapped index, or null
 * for the positive button, to a SelectableHolder.
 */
package app.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dialogs.InputDialogState;

import actions.DelayedAction;
import app.multifile.ui.BatchController;
import app.multifile.ui.ResultScreen;
import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.R;
import common.SelectableHolder;
import dialogs.DialogButtonListener;
import sizing.SizeDialogHolder;

import java.io.File;
import java.util.Iterator;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Picks the branch of onClick: 0 and 1 have their own branches, and any other value takes the
     * default one.
     */
    public final int kind;
    /**
     * Its type must match kind (SizeDialogHolder, ResultScreen or SelectableHolder), or the cast
     * in onClick throws ClassCastException.
     */
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                SizeDialogHolder sizeDialogHolder = (SizeDialogHolder) this.target;
                SizeOption[] options = (SizeOption[]) sizeDialogHolder.choices;
                // Button presses pass negative which values, and a missing choice array has no
                // entries, so these clicks reach the return without doing anything.
                if (! (options == null || which >= options.length || which < 0)) {
                    // A size of 0 stands for the custom size entry
                    if (options[which].maxSize == 0) {
                        EditorState editorState = (EditorState) sizeDialogHolder.editor;
                        // Both text watchers get the same input state, so its fields are
                        // filled before the dialog is shown.
                        InputDialogState inputState = new InputDialogState();
                        inputState.updating = false;
                        ResizeTextWatcher widthWatcher = new ResizeTextWatcher(0, inputState);
                        ResizeTextWatcher heightWatcher = new ResizeTextWatcher(1, inputState);
                        inputState.owner = editorState;
                        // Handed to the show listener together with the input state.
                        DelayedAction resizeAction = new DelayedAction(23, this);
                        AlertDialog.Builder build = new AlertDialog.Builder(editorState.activity);
                        ILvImage image = editorState.image;
                        View resizeView = editorState.activity.getLayoutInflater().inflate(R.layout.custom_size_view, null);
                        // The title shows the current size, for example 1920×1080.
                        build.setTitle(image.width() + "×" + image.height());
                        build.setView(resizeView);
                        build.setPositiveButton(R.string.ok, new DialogButtonListener(1));
                        build.setNegativeButton(R.string.cancel, new DialogButtonListener(2));
                        Dialog sizeDialog = build.create();
                        // The dialog is stored on the input state before its show listener is
                        // attached and before show() reads it back.
                        inputState.dialog = sizeDialog;
                        sizeDialog.setOnShowListener(new ShowListener(inputState, 0, resizeAction));
                        ((TextView) resizeView.findViewById(R.id.textViewInfo)).setText("");
                        EditText width = (EditText) resizeView.findViewById(R.id.editTextWidth);
                        width.setText(Integer.toString(image.width()));
                        EditText height = (EditText) resizeView.findViewById(R.id.editTextHeight);
                        height.setText(Integer.toString(image.height()));
                        ((CheckBox) resizeView.findViewById(R.id.aspectRatioCheckBox)).setChecked(true);
                        // The watchers are added only after both fields are filled, so the initial
                        // setText calls do not reach them.
                        width.addTextChangedListener(widthWatcher);
                        height.addTextChangedListener(heightWatcher);
                        ((AlertDialog) inputState.dialog).show();
                        return;
                    }
                    int spinnerItemIndex = ((Spinner) ((AlertDialog) sizeDialogHolder.dialog).findViewById(R.id.spinner1)).getSelectedItemPosition();
                    // Spinner positions outside 0 to 3, such as INVALID_POSITION (-1) when nothing
                    // is selected, fall back to level 0, which ImageResizeTask treats as no
                    // sharpening.
                    if (!(0 == spinnerItemIndex || 1 == spinnerItemIndex || 2 == spinnerItemIndex || 3 == spinnerItemIndex)) {
                        spinnerItemIndex = 0;
                    }
                    SizeOption sizeOption = ((SizeOption[]) sizeDialogHolder.choices)[which];
                    SizeDialogHolder optionHolder = sizeOption.holder;
                    ((EditorState) optionHolder.editor).runTask(new ImageResizeTask(optionHolder, -1, sizeOption.maxSize, spinnerItemIndex));
                }
                return;
            case 1:
                ResultScreen resultScreen = (ResultScreen) this.target;
                // Counted before the loop and the clear, so the toast reports every URI tried,
                // including those whose deletion failed.
                int count = resultScreen.state.resultUris.size();
                BatchController controller = resultScreen.state;
                Iterator iterator = controller.resultUris.iterator();
                while (iterator.hasNext()) {
                    Uri uri = (Uri) iterator.next();
                    // getPath() is a file system path only for file: URIs; the file of a content:
                    // URI (the app's file provider, see ResizeJob) is deleted by its provider.
                    String path = uri.getPath();
                    File file = new File(path);
                    // A content URI counts as failed when the resolver deletes zero rows. A file
                    // URI counts as failed only when the file exists and delete() returns false,
                    // so an already missing file is not logged.
                    if ("content".equals(uri.getScheme()) ? controller.activity.getContentResolver().delete(uri, null, null) == 0 : file.exists() && !file.delete()) {
                        Log.e("", "File not Deleted " + file.getPath());
                    }
                    Context context = controller.activity;
                    if (context != null) {
                        // The scan request is sent for each URI, whether or not its deletion
                        // succeeded.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                }
                resultScreen.state.resultUris.clear();
                // Once the list is emptied, the settings screen is bound again and the
                // controller's mode is set to 1.
                controller.settingsScreen.bind(controller);
                controller.mode = 1;
                String str = resultScreen.state.activity.getString(R.string.files_deleted);
                // For three URIs the toast reads "3 " followed by the files_deleted string.
                Toast.makeText(resultScreen.state.activity.getApplicationContext(), count + " " + str, Toast.LENGTH_LONG).show();
                return;
            default:
                SelectableHolder holder = (SelectableHolder) this.target;
                // The positive button selects null. Tapping a list item passes its index.
                if (DialogInterface.BUTTON_POSITIVE != which) {
                    holder.select(Integer.valueOf(which));
                    return;
                } else {
                    holder.select(null);
                    return;
                }
        }
    }
}
