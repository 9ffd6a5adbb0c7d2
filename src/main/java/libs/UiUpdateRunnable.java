package libs;

import com.fenbemex.activities.BluetoothActivity;

/** Readies BluetoothActivity for a new scan, on the UI thread: no devices listed, loading shown. */
public final class UiUpdateRunnable implements Runnable {
    public final BluetoothActivity activity;

    public UiUpdateRunnable(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BluetoothActivity.getDeviceAdapter(activity).clear();
        activity.setLoadingVisible(true);
    }
}
