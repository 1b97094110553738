/*
 * Turns toolbar taps into editor actions on the host fragment's shared EditorState. Flips and
 * rotation go through runAction with an EditorCallable, and save, share and pick enqueue an
 * ImageSaveTask on the editor's task runner. Crop opens a panel, and the size button builds and
 * shows a list dialog of size options with a sharpening spinner. Except for crop and the geometric
 * edits, each path returns early while the editor reports busy.
 */
package app.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import com.pelnolin.photoresizerhd.R;

import sizing.SizeDialogHolder;

import java.util.LinkedList;

/**
 * One listener per toolbar button. action 0 opens the crop panel and 1 opens the size dialog.
 * 2 flips horizontally, 3 flips vertically and 4 rotates. 5 saves, 6 shares, and any other value
 * picks.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Its editor field is read on every click, so clicks must not arrive after detach has set it
     * to null.
     */
    public final EditorFragment host;

    public ToolbarClickListener(EditorFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        if (action == 0) {
            EditorState editor = this.host.editor;
            editor.showPanel(editor.cropPanel);
            return;
        }
        if (action == 1) {
            EditorState editor = this.host.editor;
            // A busy editor ignores the tap rather than opening the size dialog.
            if (editor.isBusy()) {
                return;
            }
            editor.delay(100L);
            SizeDialogHolder sizeDialogHolder = editor.sizeDialog;
            LinkedList<SizeOption> options = (LinkedList<SizeOption>) sizeDialogHolder.options;
            AlertDialog.Builder builder = (AlertDialog.Builder) sizeDialogHolder.builder;
            EditorState sizeEditor = (EditorState) sizeDialogHolder.editor;
            // Nothing is shown when the holder has no editor or no image loaded.
            if (sizeEditor == null || sizeEditor.image == null) {
                return;
            }
            int sharpening = 0;
            int count = 0;
            // options is counted first so the label and choice arrays can be sized exactly.
            for (SizeOption ignored : options) {
                count++;
            }
            CharSequence[] labels = new CharSequence[count];
            sizeDialogHolder.choices = new SizeOption[count];
            int index = 0;
            // labels and choices are filled in the same order, so an index into one matches the
            // other.
            for (SizeOption option : options) {
                labels[index] = option.toString();
                ((SizeOption[]) sizeDialogHolder.choices)[index] = option;
                index++;
            }
            builder.setTitle(sizeEditor.activity.getResources().getString(R.string.choose_img_size));
            builder.setItems(labels, new DialogClickHandler(0, sizeDialogHolder));
            View sharpeningView = sizeEditor.activity.getLayoutInflater().inflate(R.layout.sharpening_setings, null);
            builder.setView(sharpeningView);
            Spinner spinner = (Spinner) sharpeningView.findViewById(R.id.spinner1);
            try {
                // default_sharpen is stored as a string. An unparsable value leaves the spinner at
                // index 0, while a stored 2 selects the third entry.
                String value = PreferenceManager.getDefaultSharedPreferences(sizeEditor.activity.getApplicationContext()).getString("default_sharpen", "0");
                if (value != null) {
                    sharpening = Integer.parseInt(value);
                }
            } catch (Exception unused) {
            }
            spinner.setSelection(sharpening);
            Dialog dialog = builder.create();
            sizeDialogHolder.dialog = dialog;
            dialog.show();
            return;
        }
        // Callable actions are numbered differently from toolbar actions: 2 maps to callable 2
        // (horizontal flip), 3 to 1 (vertical flip) and 4 to 0 (rotation).
        if (action == 2) {
            host.editor.runAction(new EditorCallable(host, 2));
            return;
        }
        if (action == 3) {
            host.editor.runAction(new EditorCallable(host, 1));
            return;
        }
        if (action == 4) {
            host.editor.runAction(new EditorCallable(host, 0));
            return;
        }
        if (action == 5) {
            // Save, share and pick each refuse to start while the editor is busy, then enqueue an
            // ImageSaveTask of kind 0, 2 or 1 respectively.
            if (host.editor.isBusy()) {
                return;
            }
            EditorState editor = host.editor;
            editor.delay(600L);
            ImageSaveTask task = new ImageSaveTask(host, 0);
            host.editor.taskRunner().enqueue(task);
            return;
        }
        if (action == 6) {
            if (host.editor.isBusy()) {
                return;
            }
            EditorState editor = host.editor;
            editor.delay(600L);
            ImageSaveTask task = new ImageSaveTask(host, 2);
            host.editor.taskRunner().enqueue(task);
            return;
        }
        // Any other action falls through to pick, which returns the saved file's path to the
        // caller.
        if (host.editor.isBusy()) {
            return;
        }
        EditorState editor = host.editor;
        editor.delay(700L);
        ImageSaveTask task = new ImageSaveTask(host, 1);
        host.editor.taskRunner().enqueue(task);
    }
}
