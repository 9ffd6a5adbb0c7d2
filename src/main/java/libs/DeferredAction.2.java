package libs;

import android.content.Intent;
import android.view.KeyEvent;

import com.fenbemex.activities.BaseActivity;

/**
 * Kind 0 casts the target to BaseActivity, and any other kind casts it to ParentView. A target of
 * the other type throws ClassCastException.
 */
public final class DeferredAction implements Runnable {
    public final byte kind;
    public final KeyEvent.Callback target;

    public DeferredAction(KeyEvent.Callback callback, byte kind) {
        this.kind = kind;
        target = callback;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        KeyEvent.Callback callback = this.target;
        ParentView parentView;
        switch (kind) {
            case (byte) 0:
                BaseActivity baseActivity = (BaseActivity) callback;
                // Only when a restart is pending is a package-scoped intent delivered. Any failure
                // is logged, not rethrown.
                if (baseActivity.needsRestart) {
                    try {
                        Intent intent = new Intent();
                        intent.setPackage(AppUtils4.packageName());
                        ViewUtils.prepareIntent(intent, null);
                        baseActivity.onIntentReceived(intent, "com.fenbemex.LOCAL_UPDATED");
                    } catch (Throwable th) {
                        AppLogger.errorFormat("BaseAct", "OR", StringUtils2.stackTrace(th));
                        return;
                    }
                }
                return;
            default:
                parentView = (ParentView) callback;
                // Does nothing until the first layout is complete and while a layout is already
                // requested.
                if (parentView.firstLayoutComplete && !parentView.isLayoutRequested()) {
                    // A detached view just requests layout. A suppressed view records that the
                    // work was deferred.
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
