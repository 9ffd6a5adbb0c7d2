package libs;

/**
 * Shows the latest progress of an operation in its OperationProgressDialog. scheduleUpdate fills
 * the fields and posts this once, so a burst of reports draws only the last one.
 */
public final class ProgressUpdateTask implements Runnable {
    public final OperationProgressDialog dialog;
    public long done;
    public long total;
    /** Bytes a second; 0 or less when unknown. */
    public float speed;
    /** The item being worked on; shown only when allowUpdate is set. */
    public String status;
    public boolean allowUpdate;

    public ProgressUpdateTask(OperationProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        OperationProgressDialog dialog = this.dialog;
        if (!dialog.isShowing()) {
            return;
        }
        if (total > 0L) {
            dialog.progressBar.setProgress((int) Math.min(100L, done * 100L / total));
            dialog.updateProgress(Math.min(done, total), total);
        }
        if (speed > 0f) {
            dialog.speedText.setText(DisplayUtils.formatSize((long) speed) + "/s");
            // The time left at the current speed, once the total is known.
            dialog.timeText.setText(total > done ? LocaleHelper.formatDuration((long) ((total - done) / speed)) : "");
        } else {
            dialog.speedText.setText("");
            dialog.timeText.setText("");
        }
        if (allowUpdate && status != null) {
            dialog.currentText.setText(status);
        }
    }
}
