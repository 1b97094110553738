/*
 * Handles the two buttons of the batch settings screen: action 0 closes the activity, and any
 * other action starts processing. Processing wraps each selected source URI in a PendingImage
 * queue and resets the controller's failure list. It then builds a ResizeJob that shares the
 * controller's options, failure list and sample size, stores the job on the controller, and runs
 * it as a ResizeTask on a new WorkerThread whose handler is bound to the main looper.
 * BatchFinishedAction 16 is set as the completion callback.
 */
package app.multifile.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;


import worker.WorkerThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class ProcessClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsScreen session;

    public ProcessClickListener(SettingsScreen session, int action) {
        this.action = action;
        this.session = session;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.session.controller.activity.finish();
                return;
            default:
                BatchController controller = this.session.controller;
                // Every click builds a new queue and failure list, so a second run starts from all
                // selected files rather than from what an earlier run left behind.
                LinkedList<PendingImage> pending = new LinkedList<>();
                controller.failures = new ArrayList<>();
                pending.clear();
                controller.failures.clear();
                ArrayList arrayList = controller.sourceUris;
                // With no source URIs the job is still created and enqueued, with an empty queue.
                if (arrayList != null) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        Uri uri = (Uri) it.next();
                        PendingImage pendingImage = new PendingImage();
                        pendingImage.uri = uri;
                        pending.addLast(pendingImage);
                    }
                }
                ArrayList failures = controller.failures;
                ResizeOptions options = (ResizeOptions) controller.optionsHolder.value;
                ResizeJob job = new ResizeJob();
                job.savedUris = new ArrayList();
                job.bytesBefore = 0;
                job.bytesAfter = 0;
                job.running = false;
                job.host = controller;
                job.pending = pending;
                job.failures = failures;
                job.doneCount = 0;
                job.options = options;
                job.resolver = controller.activity.getContentResolver();
                job.nameTokens = new NameTokens(controller.activity);
                job.sampleSize = controller.sampleSize;
                controller.job = job;
                job.onFinished = null;
                job.onFinished = new BatchFinishedAction(16, controller);
                // Run the job on a worker thread that reports back on the main looper
                WorkerThread runner = new WorkerThread(new Handler(Looper.getMainLooper()));
                runner.start();
                runner.enqueue(new ResizeTask(job));
                return;
        }
    }
}
