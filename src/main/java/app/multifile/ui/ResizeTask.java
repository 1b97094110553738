/*
 * Runs a ResizeJob as a background task. onPreExecute shows the progress dialog and marks the job
 * running; doInBackground processes the queue head by head until it is empty, posting progress
 * between items; onPostExecute clears the running flag, dismisses the dialog and runs the job's
 * finished action.
 */
package app.multifile.ui;

import android.app.Dialog;
import android.os.Handler;

import com.pelnolin.imagelib.java.ILvImage;

import actions.DelayedAction;
import tasks.BackgroundTask;
import util.AppUtils;

import java.util.Iterator;
import java.util.LinkedList;

public final class ResizeTask extends BackgroundTask {
    public final ResizeJob job;

    public ResizeTask(ResizeJob job) {
        this.job = job;
    }

    @Override
    public final void onPreExecute() {
        refreshProgress(null);
        job.running = true;
    }

    @Override
    public final Object doInBackground() {
        ResizeJob resizeJob = this.job;
        // Native image handles collected during processing are gathered in this list and freed in
        // the finally block, even when processing throws.
        DelayedAction actionFactory = new DelayedAction(17, false);
        actionFactory.handles = new LinkedList<>();
        try {
            while (true) {
                LinkedList pending = resizeJob.pending;
                if (pending.size() <= 0) {
                    return null;
                }
                PendingImage current = (PendingImage) pending.get(0);
                // doneCount + 1 gives each image its 1-based ordinal for the name template.
                ProcessResult result = ResizeJob.processImage(resizeJob, resizeJob.resolver, current,
                        resizeJob.doneCount + 1, resizeJob.options, resizeJob.sampleSize, actionFactory);
                // Every processed item leaves the queue; only results with status -1 are kept as
                // failures.
                if (result == null) {
                    pending.remove(current);
                } else if (-1 == result.status) {
                    resizeJob.failures.add(result);
                    pending.remove(current);
                } else {
                    pending.remove(current);
                }
                resizeJob.doneCount++;
                // No update is posted after the last item, since onPostExecute dismisses the
                // dialog.
                if (pending.size() > 0) {
                    Integer done = resizeJob.doneCount;
                    Handler handler = this.handler;
                    if (handler != null) {
                        handler.post(new ProgressUpdate(this, done));
                    }
                }
            }
        } finally {
            // free the native buffers collected while processing
            LinkedList handles = (LinkedList) actionFactory.handles;
            Iterator iterator = handles.iterator();
            while (iterator.hasNext()) {
                ILvImage.free((Long) iterator.next());
            }
            handles.clear();
        }
    }

    @Override
    public final void onPostExecute(Object value) {
        ResizeJob resizeJob = this.job;
        // Clearing running first means a later attachActivity does not bring the dialog back.
        resizeJob.running = false;
        BatchController host = resizeJob.host;
        if (host != null) {
            Dialog dialog = host.progressDialog;
            if (dialog != null && dialog.getWindow() != null) {
                if (host.progressDialog.isShowing()) {
                    try {
                        AppUtils.dismissDialog(host.progressDialog);
                    } catch (Exception ignore) {
                        // do nothing
                    }
                }
                host.progressDialog = null;
            }
        }
        BatchFinishedAction onFinished = resizeJob.onFinished;
        if (onFinished != null) {
            onFinished.run();
        }
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    /**
     * Progress is recomputed from the job's counts through updateProgressDialog.
     */
    public final void refreshProgress(Integer done) {
        job.updateProgressDialog();
    }
}
