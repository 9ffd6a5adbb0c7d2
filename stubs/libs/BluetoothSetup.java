package libs;

/**
 * Stand-in for the start-up of the BlueCove Bluetooth stack, which BluetoothClient's static block
 * builds once for its side effect. With no stack in this build it only records that the start-up
 * ran (kind 0 is the client's).
 */
public final class BluetoothSetup {
    public static volatile boolean started;
    public final byte kind;

    public BluetoothSetup(byte kind) {
        this.kind = kind;
        started = true;
    }
}
