package app.editor;

import com.pelnolin.imagelib.java.ILvImage;

import tasks.Task;

/**
 * A task that is always ready, does no work and ignores its result.
 */
public final class NoOpTask extends Task {
    public NoOpTask() {
    }

    @Override // tasks.Task
    public final boolean isReady() {
        return true;
    }

    @Override // tasks.Task
    public final Object doInBackground() {
        return null;
    }

    @Override // tasks.Task
    public final void onPreExecute() {
    }

    @Override // tasks.Task
    public final void onPostExecute(Object obj) {
        ILvImage iLvImage = (ILvImage) obj;
    }
}
