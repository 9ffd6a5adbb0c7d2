package libs;

import android.bluetooth.BluetoothDevice;

import com.fenbemex.activities.BluetoothActivity;
import com.fenbemex.beta.R;

/**
 * Hands BluetoothActivity what its ScanThread finds: each device once becomes a row of the device
 * list (title its name, subtitle its address, data the device); the end of the scan hides the
 * loading view. Both run on the UI thread.
 */
public final class ScanCallback {
    public final BluetoothActivity activity;

    public ScanCallback(BluetoothActivity activity) {
        this.activity = activity;
    }

    public void onDeviceFound(final BluetoothDevice device) {
        activity.runOnUiThread(() -> {
            MenuItemAdapter adapter = BluetoothActivity.getDeviceAdapter(activity);
            String address = device.getAddress();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (address.equals(String.valueOf(((ListEntry) adapter.getItem(i)).subtitle))) {
                    return;
                }
            }
            String name = null;
            try {
                name = device.getName();
            } catch (SecurityException e) {
                // Without the connect permission the address stands for the name.
            }
            adapter.add(new ListEntry(adapter.getCount(), ThemeUtils.getDrawable(R.mipmap.icon_bluetooth, false, false),
                    StringUtils2.isEmpty(name) ? address : name, address, new Object[] {device}));
        });
    }

    public void onScanFinished() {
        activity.runOnUiThread(() -> BluetoothActivity.stopLoading(activity));
    }
}
