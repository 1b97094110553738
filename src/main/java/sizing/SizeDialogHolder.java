package sizing;

import android.app.Dialog;

/**
 * The editor's size dialog: its editor (an EditorState), builder, the SizeOptions it offers (a
 * LinkedList), the options as shown (choices) and the dialog once created.
 */
public final class SizeDialogHolder {
    public final int kind;
    public Object editor;
    public Object builder;
    public Object options;
    public Object choices;
    public Object selected;
    public Object label;
    public Dialog dialog;

    public SizeDialogHolder(int kind) {
        this.kind = kind;
    }
}
