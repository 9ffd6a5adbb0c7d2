package libs;

/** A Windows FILETIME: 100-nanosecond ticks since 1601-01-01 UTC, 64 bits little-endian on the wire. */
public final class SmbFileTime {
    public final long ticks;

    public SmbFileTime(long ticks) {
        this.ticks = ticks;
    }

    public static SmbFileTime read(PacketWriter packet) {
        return new SmbFileTime(packet.reader.readUInt64(packet));
    }

    /** Writes the time as its 64-bit little-endian tick count. */
    public static void write(SmbFileTime time, PacketWriter out) {
        out.putUInt64(time.ticks);
    }
}
