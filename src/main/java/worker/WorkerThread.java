package worker;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import tasks.Task;

/**
 * Runs queued tasks one at a time in the background; each task's onPreExecute and onPostExecute
 * are posted to the handler.
 */
public final class WorkerThread extends Thread {
    public final Handler handler;
    public final LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<>();

    public WorkerThread(Handler handler) {
        this.handler = handler;
        setDaemon(true);
    }

    public final void enqueue(Task task) {
        queue.add(task);
    }

    @Override
    public final void run() {
        while (true) {
            final Task task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            if (!task.isReady()) {
                continue;
            }
            task.handler = handler;
            // The background work starts only after onPreExecute has run on the handler's thread.
            CountDownLatch prepared = new CountDownLatch(1);
            handler.post(() -> {
                task.onPreExecute();
                prepared.countDown();
            });
            try {
                prepared.await();
            } catch (InterruptedException e) {
                return;
            }
            Object value;
            try {
                value = task.doInBackground();
            } catch (RuntimeException e) {
                e.printStackTrace();
                value = null;
            }
            final Object result = value;
            handler.post(() -> task.onPostExecute(result));
        }
    }
}
