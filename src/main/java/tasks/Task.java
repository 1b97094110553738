package tasks;

import android.os.Handler;

/**
 * Work for a worker.WorkerThread: onPreExecute and onPostExecute run on the handler's thread,
 * doInBackground on the worker. A task that is not ready is skipped.
 */
public abstract class Task {
    public Handler handler;

    public boolean isReady() {
        return true;
    }

    public abstract void onPreExecute();

    public abstract Object doInBackground();

    public abstract void onPostExecute(Object obj);
}
