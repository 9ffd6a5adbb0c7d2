/*
 * Callbacks a ScannerDialog uses to report an entry action, an open and a rename.
 */
package libs;

public interface SelectionListener {
    void onAction(ScannerDialog baseDialog, ListEntry appEntry);

    void onOpen(ScannerDialog baseDialog);

    void onRename(ScannerDialog baseDialog, String str);
}
