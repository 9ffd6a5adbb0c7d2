package libs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.BluetoothActivity;
import com.fenbemex.beta.R;

/**
 * The clicks of BluetoothActivity: its toolbar (exit, overflow menu), its overflow menu (scan
 * again) and its device list, where a tap sends the shared files to that device.
 */
public final class ActivityItemClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
    public final BluetoothActivity activity;

    public ActivityItemClickListener(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.overflow) {
            activity.showOverflowMenu();
        } else {
            activity.finish();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != activity.listView) {
            activity.popup.dismiss();
            if (((ListEntry) parent.getItemAtPosition(position)).itemId == R.string.scan) {
                new WorkerThread(activity::scanDevices).start();
            }
            return;
        }
        // One transfer at a time.
        if (activity.activeTask != null) {
            ToastUtils.show(activity, Integer.valueOf(R.string.busy), 0, false);
            return;
        }
        BluetoothDevice device = (BluetoothDevice) ((ListEntry) BluetoothActivity.getDeviceAdapter(activity).getItem(position)).data[0];
        // Discovery slows a connection down, so the scan ends first.
        ScanThread scan = BluetoothActivity.getScanThread(activity);
        if (scan != null) {
            scan.interrupt();
        }
        try {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        } catch (Throwable ignored) {
        }
        activity.listView.setEnabled(false);
        activity.setLoadingVisible(true);
        activity.activeTask = new ObexPushTask(activity, device, activity.sharedFiles);
        activity.listenerThread = new WorkerThread(activity.activeTask);
        activity.listenerThread.start();
    }
}
