/*
 * Runnable that applies one item-state change on the owner's BrowseDrawerController: mode 0
 * applies it with true and any other mode with false. Code 14 on the current grid's path also
 * updates the bookmark icon, codes 5, 14, 0 and 3 update the item flag for name, and other codes
 * do nothing.
 */
package libs;

public final class SaveStateTask implements Runnable {
    public final byte mode;
    public final LogCallbackAdapter owner;
    public final int code;
    public final java.lang.String name;

    public SaveStateTask(LogCallbackAdapter owner2, int i, java.lang.String str, byte i2) {
        this.mode = i2;
        this.owner = owner2;
        this.code = i;
        this.name = str;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                LogCallbackAdapter adapter = this.owner;
                int i = this.code;
                java.lang.String str = this.name;
                BrowseDrawerController context = adapter.dialog;
                // name must be non-null when code is 14, since equals is called on it.
                if (i == 14 && str.equals(context.activity.getCurrentGrid().getIAdapter().path)) {
                    context.navigator.updateBookmarkIcon(true);
                }
                // Example: mode 0, code 14 and a name equal to the current path give
                // updateBookmarkIcon(true) and then updateItemFlag(name, 14, true); code 7 changes
                // nothing.
                if (i == 5 || i == 14 || i == 0 || i == 3) {
                    context.updateItemFlag(str, i, true);
                    return;
                }
                return;
            }
            default: {
                LogCallbackAdapter adapter2 = this.owner;
                int i2 = this.code;
                java.lang.String str2 = this.name;
                BrowseDrawerController context2 = adapter2.dialog;
                if (i2 == 14 && str2.equals(context2.activity.getCurrentGrid().getIAdapter().path)) {
                    context2.navigator.updateBookmarkIcon(false);
                }
                if (i2 == 5 || i2 == 14 || i2 == 0 || i2 == 3) {
                    context2.updateItemFlag(str2, i2, false);
                    return;
                }
                return;
            }
        }
    }
}
