/*
 * Forwards clicks to a ScannerDialog in one of two modes fixed by the constructor. Mode 0 reads
 * the clicked view's tag as an adapter position and logs any failure. Mode 1 starts the dialog's
 * scan.
 */
package libs;

import android.app.Activity;

/**
 * Click listener for the analyzer dialog: mode 0 handles clicks on list items,
 * mode 1 passes the click on to the dialog.
 */
public final class AnalyzerClickListener implements android.view.View.OnClickListener {
    public final byte mode;
    public final ScannerDialog owner;

    /**
     * The activity argument is not stored; this constructor only selects mode 0.
     */
    public AnalyzerClickListener(Activity paramActivity, ScannerDialog paramScannerDialog) {
        this.mode = 0;
        this.owner = paramScannerDialog;
    }

    public AnalyzerClickListener(ScannerDialog paramScannerDialog) {
        this.mode = 1;
        this.owner = paramScannerDialog;
    }

    @Override
    public final void onClick(android.view.View v) {
        byte b = this.mode;
        ScannerDialog dialog = this.owner;
        int i;
        switch (b) {
            case 0:
                try {
                    // The tag must hold a decimal position; a null tag, a non-numeric tag or a bad
                    // position lands in the catch, which logs instead of throwing.
                    i = Integer.parseInt(v.getTag().toString());
                    ListEntry item = (ListEntry) dialog.adapter.getItem(i);
                    return;
                } catch (Throwable error) {
                    AppLogger.errorFormat("Analyzer", "ANALYZER", StringUtils2.stackTrace(error));
                    return;
                }
            default:
                dialog.startScanning();
                return;
        }
    }
}
