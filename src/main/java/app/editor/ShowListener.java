/*
 * Sets up an input dialog's OK button once the dialog is shown, so apply can check the entries
 * first. apply reads the fields, hands the result to the mode's callback and only then lets the
 * dialog close. readNumber and readFields report a bad entry in the dialog's info text and signal
 * it with -1 or null, which makes apply return false. In mode 3 the neutral button skips all
 * checks and applies no crop.
 */
package app.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import actions.DelayedAction;
import app.multifile.ui.CropResultHandler;
import app.multifile.ui.ResizeOptionDialogListener;
import com.pelnolin.photoresizerhd.R;
import common.SelectableHolder;
import crop.AspectRatio;
import crop.CropPanel;
import crop.CropSettings;
import crop.MarginsCrop;
import crop.PixelCrop;
import crop.RatioCrop;
import settings.FolderSettings;

/**
 * Gives an input dialog's OK button its checks once the dialog shows; the dialog stays open while
 * an entry is no number. mode 0: the editor's custom size (state an InputDialogState, callback a
 * DelayedAction 23), 1: the editor's custom crop (state the dialog's SelectableHolder 15, callback
 * the X:Y button's SelectableHolder 14), 2: the batch's custom longer edge (state an
 * InputDialogState, callback a FolderSettings holding the ResizeOptionDialogListener), 3: the
 * batch crop (state a DialogState, callback a CropResultHandler).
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
        // Replacing the positive button's click listener here takes the place of the dialog's own
        // handler, so the dialog closes only when apply succeeds.
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setOnClickListener(view -> {
            if (apply(dialog)) {
                dialog.dismiss();
            }
        });
        if (mode == 3) {
            // "don't crop"
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> {
                ((CropResultHandler) callback).applyCrop(null);
                dialog.dismiss();
            });
        }
    }

    /** The numbers of a crop tab's fields, or null after showing in the tab why one is none. */
    private static int[] readFields(View panel, int min, int... fieldIds) {
        int[] values = new int[fieldIds.length];
        for (int i = 0; i < fieldIds.length; i++) {
            String text = ((EditText) panel.findViewById(fieldIds[i])).getText().toString().trim();
            try {
                values[i] = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // An entry that does not parse becomes min - 1, so it fails the same range check
                // as a number that is too small; with min 1, "abc" becomes 0 and is reported.
                values[i] = min - 1;
            }
            if (values[i] < min) {
                TextView info = panel.findViewById(R.id.textViewInfo);
                info.setText(panel.getContext().getString(R.string.invalid_value) + ": " + text);
                // Stops at the first bad field, so later fields are neither checked nor reported.
                return null;
            }
        }
        return values;
    }

    /** Reads a positive number from the field, or shows why it is none and returns -1. */
    private static int readNumber(AlertDialog dialog, int fieldId) {
        EditText field = dialog.findViewById(fieldId);
        String text = field.getText().toString().trim();
        try {
            int value = Integer.parseInt(text);
            // Zero and negative numbers are rejected as well as text that is not an integer; "0"
            // shows invalid_value followed by ": 0".
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException ignore) {
        }
        TextView info = dialog.findViewById(R.id.textViewInfo);
        info.setText(dialog.getContext().getString(R.string.invalid_value) + ": " + text);
        return -1;
    }

    private boolean apply(AlertDialog dialog) {
        switch (mode) {
            case 0: {
                int width = readNumber(dialog, R.id.editTextWidth);
                // Height is read only when width was valid, so the info text names the first bad
                // field rather than being overwritten by the second.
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
                // Tab 1 holds the ratio fields; any other tab is read as a pixel size.
                boolean ratioTab = ((TabHost) dialog.findViewById(R.id.TabHost1)).getCurrentTab() == 1;
                int width = readNumber(dialog, ratioTab ? R.id.editTextWidthRatio : R.id.editTextWidth);
                int height = width < 0 ? -1 : readNumber(dialog, ratioTab ? R.id.editTextHeightRatio : R.id.editTextHeight);
                if (height < 0) {
                    return false;
                }
                panel.cropView.setModeRev(false);
                if (ratioTab) {
                    panel.previousRatioWidth = width;
                    panel.previousRatioHeight = height;
                    // The number stored in previousType matches the type given to AspectRatio here
                    // and in the pixel branch below.
                    panel.previousType = 6;
                    panel.cropView.setMode(new AspectRatio(6, width, height));
                } else {
                    // a fixed size, kept as fractions of the image
                    width = Math.min(width, editor.image.width());
                    height = Math.min(height, editor.image.height());
                    panel.previousPixelWidth = width;
                    panel.previousPixelHeight = height;
                    panel.previousType = 5;
                    panel.cropView.setMode(new AspectRatio(5, (double) width / editor.image.width(), (double) height / editor.image.height()));
                }
                // Through SelectableHolder id 14, this marks the X:Y button as the active ratio
                // button on the crop panel.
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
            case 3: {
                int tab = ((TabHost) dialog.findViewById(R.id.tabHost1)).getCurrentTab();
                // The tab index picks the panel: 0 is the pixel area, 1 the margins and 2 the
                // ratio, so this array must follow the TabHost's tab order.
                View panel = dialog.findViewById(new int[]{R.id.custom_multi_crop_px, R.id.custom_multi_crop_off, R.id.custom_multi_crop_ratio}[tab]);
                CropSettings crop;
                if (tab == 1) {
                    // Margins may be 0 and are passed in left, right, top, bottom order.
                    int[] m = readFields(panel, 0, R.id.editTextLeft, R.id.editTextRight, R.id.editTextTop, R.id.editTextBottom);
                    crop = m == null ? null : new MarginsCrop(m[0], m[1], m[2], m[3]);
                } else if (tab == 2) {
                    int[] r = readFields(panel, 1, R.id.editW, R.id.editH);
                    int position = ((Spinner) panel.findViewById(R.id.spinnerPosRatio)).getSelectedItemPosition();
                    crop = r == null ? null : new RatioCrop(r[0], r[1], position);
                } else {
                    int[] at = readFields(panel, 0, R.id.editCropPxX, R.id.editCropPxY);
                    // Offsets may be 0, but width and height must be at least 1; the size is read
                    // only when the offsets were valid.
                    int[] size = at == null ? null : readFields(panel, 1, R.id.editCropPxW, R.id.editCropPxH);
                    // the position that spinners.PositionSelectedListener keeps on the px panel
                    int position = panel.getTag() == null ? 0 : (Integer) panel.getTag();
                    crop = size == null ? null : new PixelCrop(at[0], at[1], size[0], size[1], position);
                }
                // A null crop means a field was invalid and its message is showing, so the dialog
                // stays open.
                if (crop == null) {
                    return false;
                }
                ((CropResultHandler) callback).applyCrop(crop);
                return true;
            }
            default:
                // An unknown mode never lets OK close the dialog.
                return false;
        }
    }
}
