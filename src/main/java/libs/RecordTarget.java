package libs;

import java.nio.ByteBuffer;

/**
 * Reads an additional-information block of a layer record into its ScriptTable: kind 0 is the
 * section divider ("lsct": 1 or 2 ends a group, which the table's level 2 marks, 3 starts one,
 * level 3; any other layer keeps level 1), kind 1 the Unicode name ("luni": a UTF-16 length, then
 * the characters), which replaces the Pascal name.
 */
public final class RecordTarget {
    public final ScriptTable table;

    public RecordTarget(ScriptTable table) {
        this.table = table;
    }

    public void read(byte kind, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        if (data.length < 4) {
            return;
        }
        int value = buffer.getInt();
        if (kind == 0) {
            table.level = value == 1 || value == 2 ? 2 : value == 3 ? 3 : 1;
        } else {
            int length = Math.min(value, (data.length - 4) / 2);
            char[] name = new char[length];
            for (int i = 0; i < length; i++) {
                name[i] = buffer.getChar();
            }
            table.name = new String(name);
        }
    }
}
