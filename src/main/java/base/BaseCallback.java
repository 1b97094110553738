package base;

import app.editor.EditorState;

/**
 * A panel of the editor. EditorState shows one at a time: open when it is shown, onClose when
 * another takes its place.
 */
public abstract class BaseCallback {
    public abstract void open(EditorState editorState);

    public abstract void onClose();

    public abstract void updateSizeText();

    /** Returns true when the back key was used by the panel. */
    public boolean onBackPressed() {
        return false;
    }
}
