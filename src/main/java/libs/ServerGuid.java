package libs;

import java.util.UUID;

/** Writes a GUID in its wire form: the first three fields little-endian, the last eight bytes as they are. */
public final class ServerGuid {
    private ServerGuid() {
    }

    public static void syncTimeout(UUID guid, PacketWriter writer) {
        long high = guid.getMostSignificantBits();
        writer.putUInt32(high >>> 32);
        writer.putUInt16((int) (high >>> 16) & 0xFFFF);
        writer.putUInt16((int) high & 0xFFFF);
        long low = guid.getLeastSignificantBits();
        byte[] last = new byte[8];
        for (int i = 0; i < 8; i++) {
            last[i] = (byte) (low >>> (56 - 8 * i));
        }
        writer.putBytes(8, last);
    }
}
