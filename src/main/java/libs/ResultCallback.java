/*
 * Failure callback that ignores the message and dialog and only clears the host's grid selection.
 */
package libs;

public final class ResultCallback {
    public final BrowseDrawerController host;

    public ResultCallback(BrowseDrawerController host) {
        this.host = host;
    }

    public void onFailure(String message, MessageDialog messageDialog) {
        this.host.resetGridSelection(false);
    }
}
