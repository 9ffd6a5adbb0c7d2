package libs;

import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PlayerActivity;
import com.fenbemex.beta.R;

/**
 * OK of the player's delete dialog (kind 1): the playing file is deleted on a worker thread, then
 * RenameTask kind 25 takes it out of the queue on the UI thread; a failed delete is shown.
 */
public final class DeleteConfirmListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final byte kind;

    public DeleteConfirmListener(PlayerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        final PermissionHelper helper = AppImpl.permissionHelper;
        final ThemeParams item = helper != null ? helper.currentItem : null;
        if (item == null || item.entry == null) {
            return;
        }
        new InterruptibleThread(new Runnable() {
            @Override
            public void run() {
                boolean deleted;
                try {
                    deleted = item.entry.delete(0);
                } catch (Throwable e) {
                    AppLogger.errorTagged("Player", StringUtils2.stackTrace(e));
                    deleted = false;
                }
                if (deleted) {
                    activity.runOnUiThread(new RenameTask(activity, helper, item, (byte) 25));
                } else {
                    ToastUtils.show(R.string.failed);
                }
            }
        }).start();
    }
}
