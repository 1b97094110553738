package tasks;

/**
 * A Task whose work may also be run directly through call(), as ImageSaveTask kind 3 does for
 * editor operations. By default each part does nothing.
 */
public class BackgroundTask extends Task {
    public Object call() {
        return null;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public Object doInBackground() {
        return call();
    }

    @Override
    public void onPostExecute(Object obj) {
    }
}
