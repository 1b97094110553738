package app.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import com.pelnolin.imagelib.java.ILvImage;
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
    public final EditorFragment host;

    public ToolbarClickListener(EditorFragment editorFragment, int i) {
        this.action = i;
        this.host = editorFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i == 0) {
            EditorState editorState2 = this.host.editor;
            editorState2.showPanel(editorState2.cropPanel);
            return;
        }
        if (i == 1) {
            EditorState editorState6 = this.host.editor;
            // Does nothing while isBusy reports true.
            if (editorState6.isBusy()) {
                return;
            }
            editorState6.delay(100L);
            SizeDialogHolder sizeDialogHolder = editorState6.sizeDialog;
            LinkedList<SizeOption> linkedList = (LinkedList<SizeOption>) sizeDialogHolder.options;
            AlertDialog.Builder builder = (AlertDialog.Builder) sizeDialogHolder.builder;
            EditorState editorState7 = (EditorState) sizeDialogHolder.editor;
            ILvImage iLvImage;
            // Without an editor or an image there is nothing to size.
            if (editorState7 == null || (iLvImage = editorState7.image) == null) {
                return;
            }
            Math.max(iLvImage.width(), iLvImage.height());
            int i2 = 0;
            int i3 = 0;
            // Counts the options first so the label array and choices have the same length.
            // choices[i] is the option shown as item i.
            for (SizeOption sizeOption : linkedList) {
                i3++;
            }
            CharSequence[] charSequenceArr = new CharSequence[i3];
            sizeDialogHolder.choices = new SizeOption[i3];
            int i4 = 0;
            for (SizeOption sizeOption2 : linkedList) {
                charSequenceArr[i4] = sizeOption2.toString();
                ((SizeOption[]) sizeDialogHolder.choices)[i4] = sizeOption2;
                i4++;
            }
            builder.setTitle(editorState7.activity.getResources().getString(R.string.choose_img_size));
            // The handler gets the holder, whose choices line up index for index with the labels.
            builder.setItems(charSequenceArr, new DialogClickHandler(0, sizeDialogHolder));
            View inflate = editorState7.activity.getLayoutInflater().inflate(R.layout.sharpening_setings, null);
            builder.setView(inflate);
            Spinner spinner = (Spinner) inflate.findViewById(R.id.spinner1);
            try {
                // Stored as a string preference. A missing or non-numeric value leaves the spinner
                // at position 0.
                String string = PreferenceManager.getDefaultSharedPreferences(editorState7.activity.getApplicationContext()).getString("default_sharpen", "0");
                if (string != null) {
                    i2 = Integer.parseInt(string);
                }
            } catch (Exception unused) {
            }
            spinner.setSelection(i2);
            Dialog create = builder.create();
            sizeDialogHolder.dialog = create;
            create.show();
            return;
        }
        if (i == 2) {
            EditorFragment editorFragment2 = this.host;
            editorFragment2.editor.runAction(new EditorCallable(editorFragment2, 2));
            return;
        }
        if (i == 3) {
            EditorFragment editorFragment3 = this.host;
            editorFragment3.editor.runAction(new EditorCallable(editorFragment3, 1));
            return;
        }
        if (i == 4) {
            EditorFragment editorFragment4 = this.host;
            editorFragment4.editor.runAction(new EditorCallable(editorFragment4, 0));
            return;
        }
        if (i == 5) {
            EditorFragment editorFragment5 = this.host;
            if (editorFragment5.editor.isBusy()) {
                return;
            }
            EditorState editorState4 = editorFragment5.editor;
            editorState4.delay(600L);
            ImageSaveTask imageSaveTask2 = new ImageSaveTask(editorFragment5, 0);
            // Save and share are refused while busy. pendingTasks rises only when the task's
            // onPreExecute runs.
            editorFragment5.editor.taskRunner().enqueue(imageSaveTask2);
            return;
        }
        if (i == 6) {
            EditorFragment editorFragment6 = this.host;
            if (editorFragment6.editor.isBusy()) {
                return;
            }
            EditorState editorState5 = editorFragment6.editor;
            editorState5.delay(600L);
            ImageSaveTask imageSaveTask3 = new ImageSaveTask(editorFragment6, 2);
            editorFragment6.editor.taskRunner().enqueue(imageSaveTask3);
            return;
        }
        // Pick mode saves to the cache and hands the path back to the calling activity.
        EditorFragment editorFragment = this.host;
        if (editorFragment.editor.isBusy()) {
            return;
        }
        EditorState editorState3 = editorFragment.editor;
        editorState3.delay(700L);
        ImageSaveTask imageSaveTask = new ImageSaveTask(editorFragment, 1);
        editorFragment.editor.taskRunner().enqueue(imageSaveTask);
    }
}
