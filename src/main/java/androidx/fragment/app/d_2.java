package androidx.fragment.app;

import app.multifile.ui.ResizeTask;

/** Posted by a running ResizeTask: refreshes its progress dialog with the number of images done. */
public final class d_2 implements Runnable {
    public final Object task;
    public final Object done;

    public d_2(Object task, Object done) {
        this.task = task;
        this.done = done;
    }

    @Override
    public final void run() {
        ((ResizeTask) task).refreshProgress((Integer) done);
    }
}
