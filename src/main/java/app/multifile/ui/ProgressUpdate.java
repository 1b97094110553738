package app.multifile.ui;

/** Posted by a running ResizeTask: refreshes its progress dialog with the number of images done. */
public final class ProgressUpdate implements Runnable {
    public final Object task;
    public final Object done;

    public ProgressUpdate(Object task, Object done) {
        this.task = task;
        this.done = done;
    }

    @Override
    public final void run() {
        ((ResizeTask) task).refreshProgress((Integer) done);
    }
}
