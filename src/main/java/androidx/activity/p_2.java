package androidx.activity;

/**
 * State of one input dialog: a re-entry guard for its text watchers, its owner (an EditorState or
 * a BatchController) and the dialog.
 */
public final class p_2 {
    public boolean a;
    public Object b;
    public Object c;
}
