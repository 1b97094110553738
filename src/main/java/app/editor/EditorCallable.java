/*
 * Runs one geometric edit on the host's current image. Action 0 returns a rotated copy. Action 1
 * flips the image vertically in place, and any other value flips it horizontally in place; both of
 * these return null.
 */
package app.editor;

import tasks.BackgroundTask;

public final class EditorCallable extends BackgroundTask {
    public final int action;
    public final EditorFragment host;

    public EditorCallable(EditorFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final Object call() {
        if (action == 0) {
            return this.host.editor.image.rotated90(null);
        }
        if (action == 1) {
            this.host.editor.image.flipVertical();
            return null;
        }
        this.host.editor.image.flipHorizontal();
        return null;
    }
}
