package libs;

/**
 * A DCE/RPC UUID ("8a885d04-1ceb-11c9-9fe8-08002b104860"), held in its wire fields: time_low,
 * time_mid, time_hi_and_version, clock_seq_hi, clock_seq_low and the 6-byte node.
 */
public final class Uuid {
    public final int timeLow;
    public final short timeMid;
    public final short timeHiAndVersion;
    public final byte clockSeqHi;
    public final byte clockSeqLow;
    public final byte[] node = new byte[6];

    public Uuid(String text) {
        String[] parts = text.split("-");
        if (parts.length != 5 || parts[4].length() != 12 || parts[3].length() != 4) {
            throw new IllegalArgumentException("invalid UUID: " + text);
        }
        timeLow = (int) Long.parseLong(parts[0], 16);
        timeMid = (short) Integer.parseInt(parts[1], 16);
        timeHiAndVersion = (short) Integer.parseInt(parts[2], 16);
        int seq = Integer.parseInt(parts[3], 16);
        clockSeqHi = (byte) (seq >> 8);
        clockSeqLow = (byte) seq;
        for (int i = 0; i < 6; i++) {
            node[i] = (byte) Integer.parseInt(parts[4].substring(2 * i, 2 * i + 2), 16);
        }
    }

    /** The NDR form: the three numbers in the stream's byte order, then the eight bytes as they are. */
    public void encode(DataStream out) {
        out.align(4);
        out.writeInt(timeLow);
        out.writeShort(timeMid);
        out.writeShort(timeHiAndVersion);
        out.buf[out.index++] = clockSeqHi;
        out.buf[out.index++] = clockSeqLow;
        System.arraycopy(node, 0, out.buf, out.index, 6);
        out.index += 6;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(36);
        sb.append(String.format("%08x-%04x-%04x-%02x%02x-", timeLow, timeMid & 0xffff, timeHiAndVersion & 0xffff,
                clockSeqHi & 0xff, clockSeqLow & 0xff));
        for (byte b : node) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
