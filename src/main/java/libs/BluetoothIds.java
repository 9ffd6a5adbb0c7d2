package libs;

import java.util.concurrent.atomic.AtomicInteger;

/** The sequence BluetoothClient takes a fresh OBEX channel id from on each connect attempt. */
public final class BluetoothIds {
    public static final AtomicInteger sequence = new AtomicInteger(0);

    private BluetoothIds() {
    }
}
