package libs;

import java.util.UUID;

/**
 * A Bluetooth service class UUID from its 16 or 32 bit short form, on the Bluetooth base UUID
 * 00000000-0000-1000-8000-00805F9B34FB: 0x1105 is OBEX Object Push.
 */
public final class ServiceId {
    public final UUID uuid;

    public ServiceId(long shortId) {
        uuid = new UUID((shortId << 32) | 0x1000L, 0x800000805F9B34FBL);
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
