package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The up-case table of an exFAT volume: the upper-case form of every UTF-16 unit, read from the
 * table file named by the root folder. The file is compressed: 0xFFFF followed by a count leaves
 * that many units unchanged. Names are compared and hashed in this form.
 */
public final class ExFatUpcaseTable {
    public final char[] map = new char[65536];

    public ExFatUpcaseTable(byte[] table) {
        for (int i = 0; i < map.length; i++) {
            map[i] = (char) i;
        }
        ByteBuffer units = ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN);
        int c = 0;
        while (units.remaining() >= 2 && c < map.length) {
            int unit = units.getShort() & 0xFFFF;
            if (unit == 0xFFFF && units.remaining() >= 2) {
                c += units.getShort() & 0xFFFF;
            } else {
                map[c++] = (char) unit;
            }
        }
    }

    /** Reads the table file (its FAT chain from startCluster, size bytes). */
    public static ExFatUpcaseTable load(BlockLayout layout, long startCluster, long size) {
        byte[] raw = new byte[(int) size];
        int clusterSize = layout.size();
        long cluster = startCluster;
        int done = 0;
        while (done < raw.length && !AppUtils.isSpecialValue(cluster)) {
            int count = Math.min(clusterSize, raw.length - done);
            layout.table.storage.read(ByteBuffer.wrap(raw, done, count), layout.positionOf(cluster));
            done += count;
            cluster = layout.table.readUInt(layout.offsetOf(cluster));
        }
        return new ExFatUpcaseTable(raw);
    }

    public char toUpperCase(char c) {
        return map[c];
    }

    public String toUpperCase(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = map[chars[i]];
        }
        return new String(chars);
    }
}
