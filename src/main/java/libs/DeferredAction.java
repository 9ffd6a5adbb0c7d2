/*
 * Carries one deferred action in two forms, chosen by constructor. The four-argument form serves
 * isVpType: kind 0 copies the entry to the path of a File payload with root access, sets its mode
 * and owner and reports the copy to target. Other kinds hand the entry, an ArchiveJob payload and
 * index to target.handleEntry. The two-argument form serves run, which either gives a BaseActivity
 * an update intent or settles a pending ParentView layout.
 */
package libs;

import android.content.Intent;
import android.view.KeyEvent;

import com.fenbemex.activities.BaseActivity;

/**
 * The kind chooses what isVpType does with the payload. Every path returns false.
 *
 * For run, kind 0 casts the callback to BaseActivity, and any other kind casts it to ParentView.
 * A callback of the other type throws ClassCastException.
 */
public final class DeferredAction extends TypeProbe implements Runnable {
    public final int index;
    public final java.lang.Object payload;
    public final ActionListener target;
    public final byte kind;
    public final KeyEvent.Callback callback;

    public DeferredAction(ActionListener target, java.lang.Object payload, int index, byte by) {
        this.kind = by;
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.callback = null;
    }

    public DeferredAction(KeyEvent.Callback callback, byte kind) {
        this.kind = kind;
        this.callback = callback;
        this.target = null;
        this.payload = null;
        this.index = 0;
    }

    @Override
    public final boolean isVpType(FileEntry7 fileEntry7) {
        switch (this.kind) {
            case 0:
                // A null copy result ends the action with nothing else done.
                FileEntry7 a = RootAccess.getInstance().copyNode(fileEntry7, ((java.io.File) this.payload).getPath());
                if (a == null) {
                    return false;
                }
                RootAccess a2 = RootAccess.getInstance();
                java.lang.String str = a.path;
                // Directories get mode 771 and files 660, passed to setMode as written.
                if (fileEntry7.isDirectory) {
                    a2.setMode(771, str);
                } else {
                    a2.setMode(660, str);
                }
                RootAccess a3 = RootAccess.getInstance();
                // The same index is passed for both numeric arguments.
                a3.chownFile(a.path, true, this.index, this.index);
                this.target.onEntryAdded(a);
                return false;
            default:
                // Other kinds: the payload must be a ArchiveJob.
                this.target.handleEntry(fileEntry7, (ArchiveJob) this.payload, this.index);
                return false;
        }
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        KeyEvent.Callback callback = this.callback;
        ParentView parentView;
        switch (kind) {
            case (byte) 0:
                BaseActivity baseActivity = (BaseActivity) callback;
                // Acts only while needsRestart is set: builds an intent limited to this app's
                // package, lets ViewUtils prepare it, and delivers it with the LOCAL_UPDATED
                // action string.
                if (baseActivity.needsRestart) {
                    try {
                        Intent intent = new Intent();
                        intent.setPackage(AppUtils4.packageName());
                        ViewUtils.prepareIntent(intent, null);
                        baseActivity.onIntentReceived(intent, "com.fenbemex.LOCAL_UPDATED");
                    } catch (Throwable th) {
                        AppLogger.errorFormat("BaseAct", "OR", StringUtils.stackTrace(th));
                        return;
                    }
                }
                return;
            default:
                parentView = (ParentView) callback;
                // Works only after the first layout and while no layout is requested. A detached
                // view just requests layout, a suppressed one records the deferral, and otherwise
                // pending updates are consumed now.
                if (parentView.firstLayoutComplete && !parentView.isLayoutRequested()) {
                    if (!parentView.isAttached) {
                        parentView.requestLayout();
                        return;
                    } else if (parentView.layoutSuppressed) {
                        parentView.layoutWasDeferred = true;
                        return;
                    } else {
                        parentView.consumePendingUpdateOperations();
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
