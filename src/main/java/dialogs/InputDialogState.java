package dialogs;

/**
 * State of one input dialog: a re-entry guard for its text watchers, its owner (an EditorState or
 * a BatchController) and the dialog.
 */
public final class InputDialogState {
    public boolean updating;
    public Object owner;
    public Object dialog;
}
