package dialogs;

import android.content.DialogInterface;

/**
 * A dialog button that only closes its dialog; kind tells which dialog and button it belongs to.
 * Buttons whose input must be checked first get their own click handling from ShowListener.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    public DialogButtonListener() {
        this(0);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
