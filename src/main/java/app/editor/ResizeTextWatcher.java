/*
 * Keeps a resize dialog's width and height fields in step and flags non-numeric input. Mode 0
 * reacts to the width field, mode 1 to the height field, and any other mode only validates a
 * single number field in a batch dialog. The shared updating flag on InputDialogState stops the
 * watchers from reacting to text they set themselves, and it is cleared on every exit path.
 */
package app.editor;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import dialogs.InputDialogState;

import app.multifile.ui.BatchController;

import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.R;

public final class ResizeTextWatcher implements TextWatcher {
    public final int mode;
    /**
     * An InputDialogState whose dialog is an AlertDialog; its owner is an EditorState for modes 0
     * and 1 and a BatchController otherwise.
     */
    public final Object target;

    public ResizeTextWatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int entered;
        if (mode == 0) {
            InputDialogState changeGuard = (InputDialogState) this.target;
            // Setting the height below fires the height field's watcher. That watcher finds
            // updating already true and returns, so the two fields do not bounce edits back and
            // forth.
            if (changeGuard.updating) {
                return;
            }
            changeGuard.updating = true;
            ILvImage iLvImage = ((EditorState) changeGuard.owner).image;
            EditText widthField = (EditText) ((AlertDialog) changeGuard.dialog).findViewById(R.id.editTextWidth);
            TextView heightField = (EditText) ((AlertDialog) changeGuard.dialog).findViewById(R.id.editTextHeight);
            TextView textView = (TextView) ((AlertDialog) changeGuard.dialog).findViewById(R.id.textViewInfo);
            CompoundButton compoundButton = (CheckBox) ((AlertDialog) changeGuard.dialog).findViewById(R.id.aspectRatioCheckBox);
            textView.setText("");
            try {
                // An empty or non-numeric entry such as abc throws and shows Invalid value: abc,
                // leaving the height untouched.
                entered = Integer.parseInt(widthField.getText().toString());
            } catch (NumberFormatException unused) {
                textView.setText("Invalid value: " + ((Object) widthField.getText().toString()));
                changeGuard.updating = false;
                return;
            }
            if (compoundButton.isChecked()) {
                // The product is computed in double before dividing, which avoids int overflow and
                // truncation. For a 4000×3000 image, width 801 gives 801·3000/4000 = 600.75, which
                // rounds to 601.
                heightField.setText(Integer.toString((int) Math.round((double) entered * iLvImage.height() / iLvImage.width())));
            }
            changeGuard.updating = false;
            return;
        }
        if (mode == 1) {
            InputDialogState changeGuard2 = (InputDialogState) this.target;
            EditorState editorState = (EditorState) changeGuard2.owner;
            if (changeGuard2.updating) {
                return;
            }
            changeGuard2.updating = true;
            ILvImage iLvImage2 = editorState.image;
            TextView widthField2 = (EditText) ((AlertDialog) changeGuard2.dialog).findViewById(R.id.editTextWidth);
            EditText heightField2 = (EditText) ((AlertDialog) changeGuard2.dialog).findViewById(R.id.editTextHeight);
            TextView textView2 = (TextView) ((AlertDialog) changeGuard2.dialog).findViewById(R.id.textViewInfo);
            CompoundButton compoundButton2 = (CheckBox) ((AlertDialog) changeGuard2.dialog).findViewById(R.id.aspectRatioCheckBox);
            textView2.setText("");
            try {
                entered = Integer.parseInt(heightField2.getText().toString());
            } catch (NumberFormatException unused2) {
                // This mode takes its message from the invalid_value string resource, unlike mode
                // 0's fixed English text.
                textView2.setText(editorState.activity.getResources().getString(R.string.invalid_value) + ": " + ((Object) heightField2.getText().toString()));
                changeGuard2.updating = false;
                return;
            }
            if (compoundButton2.isChecked()) {
                // Mirror of mode 0: for a 4000×3000 image, height 600 gives 600·4000/3000 = 800.
                widthField2.setText(Integer.toString((int) Math.round((double) entered * iLvImage2.width() / iLvImage2.height())));
            }
            changeGuard2.updating = false;
            return;
        }
        InputDialogState changeGuard3 = (InputDialogState) this.target;
        if (changeGuard3.updating) {
            return;
        }
        changeGuard3.updating = true;
        EditText editText = (EditText) ((AlertDialog) changeGuard3.dialog).findViewById(R.id.editText);
        TextView textView3 = (TextView) ((AlertDialog) changeGuard3.dialog).findViewById(R.id.textViewInfo);
        textView3.setText("");
        try {
            // Only validity is checked here; the parsed number is discarded.
            Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException unused3) {
            textView3.setText(((BatchController) changeGuard3.owner).activity.getResources().getString(R.string.invalid_value) + ": " + ((Object) editText.getText().toString()));
            changeGuard3.updating = false;
            return;
        }
        changeGuard3.updating = false;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
