package app.multifile.ui;

/**
 * Runs when a batch job has ended (kind 16, target the BatchController): hands the saved files and
 * the byte totals to the controller and shows the result screen.
 */
public final class BatchFinishedAction implements Runnable {
    public final int kind;
    public final BatchController target;

    public BatchFinishedAction(int kind, BatchController target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16:
                BatchController controller = target;
                ResizeJob job = controller.job;
                controller.resultUris = job.savedUris;
                controller.bytesBefore = job.bytesBefore;
                controller.bytesAfter = job.bytesAfter;
                controller.mode = 2;
                controller.resultScreen.bind(controller);
                return;
            default:
        }
    }
}
