package app.multifile.ui;

/** Posted by a running ResizeTask: refreshes its progress dialog with the number of images done. */
public final class ProgressUpdate implements Runnable {
    public final ResizeTask task;
    public final Integer done;

    public ProgressUpdate(ResizeTask task, Integer done) {
        this.task = task;
        this.done = done;
    }

    @Override
    public final void run() {
        task.refreshProgress(done);
    }
}
