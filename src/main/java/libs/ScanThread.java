package libs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;

/**
 * Looks for Bluetooth devices for BluetoothActivity: the paired ones first, then those that the
 * running discovery finds, until it ends (30 seconds at most). An interrupted scan reports no end,
 * since a newer scan or the closing page owns the view then.
 */
public final class ScanThread extends WorkerThread {
    public final ScanCallback callback;

    public ScanThread(ScanCallback callback) {
        this.callback = callback;
        setName("BT_SCAN");
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Context context = (Context) PropertyUtils.getProperty("bluecove.android.context");
        if (adapter == null || context == null) {
            callback.onScanFinished();
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    callback.onDeviceFound(device);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        try {
            Set<BluetoothDevice> paired = adapter.getBondedDevices();
            if (paired != null) {
                for (BluetoothDevice device : paired) {
                    callback.onDeviceFound(device);
                }
            }
            long start = System.currentTimeMillis();
            // Discovery may take a moment to start; past two seconds it is over once it stops.
            while (!isInterrupted() && System.currentTimeMillis() - start < 30000L
                    && (adapter.isDiscovering() || System.currentTimeMillis() - start < 2000L)) {
                Thread.sleep(250L);
            }
        } catch (InterruptedException e) {
            interrupt();
        } catch (Throwable th) {
            AppLogger.errorTagged("BluetoothScan", StringUtils2.stackTrace(th));
        } finally {
            try {
                context.unregisterReceiver(receiver);
            } catch (Throwable ignored) {
            }
        }
        if (!isInterrupted()) {
            callback.onScanFinished();
        }
    }
}
