/*
 * A task that is always ready and does nothing in any phase, returning null from its background
 * step.
 */
package app.editor;

import tasks.Task;

public final class NoOpTask extends Task {
    public NoOpTask() {
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final Object doInBackground() {
        return null;
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final void onPostExecute(Object obj) {
    }
}
