/*
 * Runnable that shows a title and body to the user. Mode 0 passes them separately to
 * ThreadUtils.showMessage. Any other mode value joins them, separated by a blank line, into a
 * single toast.
 */
package libs;

public final class MessageTask implements Runnable {
    public final java.lang.String body;
    public final byte mode;
    public final java.lang.String title;

    public MessageTask(java.lang.String str, java.lang.String str2, byte b) {
        this.mode = b;
        this.title = str;
        this.body = str2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ThreadUtils.showMessage(this.title, this.body);
                return;
            default:
                ToastUtils.show(this.title + "\n\n" + this.body);
                return;
        }
    }
}
