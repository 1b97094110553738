package app.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.activity.p_2;

import actions.DelayedAction;
import app.multifile.ui.ResizeOptionDialogListener;
import com.pelnolin.photoresizerhd.R;
import common.SelectableHolder;
import crop.AspectRatio;
import crop.CropPanel;
import settings.FolderSettings;

/**
 * Gives an input dialog's OK button its checks once the dialog shows; the dialog stays open while
 * an entry is no number. mode 0: the editor's custom size (state a p_2, callback a DelayedAction
 * 23), 1: the editor's custom crop (state the dialog's SelectableHolder 15, callback the X:Y
 * button's SelectableHolder 14), 2: the batch's custom longer edge (state a p_2, callback a
 * FolderSettings holding the ResizeOptionDialogListener), 3: the batch crop (state a
 * DialogState, callback a CropResultHandler).
 */
public final class ShowListener implements DialogInterface.OnShowListener {
    public final Object state;
    public final int mode;
    public final Object callback;

    public ShowListener(Object state, int mode, Object callback) {
        this.state = state;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        final AlertDialog dialog = (AlertDialog) dialogInterface;
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setOnClickListener(view -> {
            if (apply(dialog)) {
                dialog.dismiss();
            }
        });
    }

    /** Reads a positive number from the field, or shows why it is none and returns -1. */
    private static int readNumber(AlertDialog dialog, int fieldId) {
        EditText field = (EditText) dialog.findViewById(fieldId);
        String text = field.getText().toString().trim();
        try {
            int value = Integer.parseInt(text);
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException ignore) {
        }
        TextView info = (TextView) dialog.findViewById(R.id.textViewInfo);
        info.setText(dialog.getContext().getString(R.string.invalid_value) + ": " + text);
        return -1;
    }

    private boolean apply(AlertDialog dialog) {
        switch (mode) {
            case 0: {
                int width = readNumber(dialog, R.id.editTextWidth);
                int height = width < 0 ? -1 : readNumber(dialog, R.id.editTextHeight);
                if (height < 0) {
                    return false;
                }
                ((DelayedAction) callback).run(new int[]{width, height});
                return true;
            }
            case 1: {
                SelectableHolder cropState = (SelectableHolder) state;
                SelectableHolder xyButton = (SelectableHolder) callback;
                CropPanel panel = (CropPanel) ((ViewClickHandler) xyButton.owner).owner;
                EditorState editor = (EditorState) cropState.editor;
                boolean ratioTab = ((TabHost) dialog.findViewById(R.id.TabHost1)).getCurrentTab() == 1;
                int width = readNumber(dialog, ratioTab ? R.id.editTextWidthRatio : R.id.editTextWidth);
                int height = width < 0 ? -1 : readNumber(dialog, ratioTab ? R.id.editTextHeightRatio : R.id.editTextHeight);
                if (height < 0) {
                    return false;
                }
                panel.cropView.setModeRev(false);
                if (ratioTab) {
                    panel.previousWidth = width;
                    panel.previousHeight = height;
                    panel.previousType = 6;
                    panel.cropView.setMode(new AspectRatio(6, width, height));
                } else {
                    // a fixed size, kept as fractions of the image
                    width = Math.min(width, editor.image.width());
                    height = Math.min(height, editor.image.height());
                    panel.previousX = width;
                    panel.previousY = height;
                    panel.previousType = 5;
                    panel.cropView.setMode(new AspectRatio(5, (double) width / editor.image.width(), (double) height / editor.image.height()));
                }
                xyButton.select(null);
                panel.updateSizeText();
                return true;
            }
            case 2: {
                int size = readNumber(dialog, R.id.editText);
                if (size < 0) {
                    return false;
                }
                ((ResizeOptionDialogListener) ((FolderSettings) callback).value).callback.select(size);
                return true;
            }
            default:
                return false;
        }
    }
}
