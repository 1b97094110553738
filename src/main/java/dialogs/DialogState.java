package dialogs;

import android.app.Dialog;

/** The batch crop dialog: its theme (style), owner (the BatchController) and the dialog. */
public final class DialogState {
    public int style;
    public Object owner;
    public Dialog dialog;
}
