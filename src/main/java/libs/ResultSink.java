package libs;

/**
 * Where the scanners of a ScannerDialog report. A found entry goes, on the dialog's thread, into
 * its scanner's results at the given index (appended when negative) and into the dialog's list;
 * when the last running scanner ends, the dialog stops showing that it scans.
 */
public final class ResultSink {
	public final ScannerDialog dialog;

	public ResultSink(ScannerDialog dialog) {
		this.dialog = dialog;
	}

	public final void publish(Scanner2 scanner, ListEntry entry, int index) {
		dialog.handler.post(new DispatchTask2(this, scanner, index, entry, (byte) 4));
	}

	public final void onResult(Scanner2 scanner, ListEntry entry, int index) {
		publish(scanner, entry, index);
	}

	/** Called by a scanner's own thread as it ends. */
	public final void onFinished(final Scanner2 scanner) {
		dialog.handler.post(() -> {
			for (Object other : dialog.scanners) {
				if (other != scanner && ((Thread) other).isAlive()) {
					return;
				}
			}
			if (dialog.scanning) {
				dialog.setScanning(false);
			}
		});
	}

	public final void onTaskFinished(Scanner2 scanner) {
		onFinished(scanner);
	}

	public final void onScanFinished(Scanner2 scanner) {
		onFinished(scanner);
	}
}
