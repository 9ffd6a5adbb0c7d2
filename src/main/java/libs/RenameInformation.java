package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The SMB2 set-info record that renames an open file (FileRenameInformation): the new path
 * relative to the share root, not replacing an existing file.
 */
public final class RenameInformation {
    /** FileRenameInformation, the information class this record is sent as. */
    public static final int INFO_CLASS = 10;

    public final String fileName;
    public final boolean replaceIfExists;

    public RenameInformation(String fileName) {
        this.fileName = fileName.replace('/', '\\');
        this.replaceIfExists = false;
    }

    /** The record as sent: flag, 7 reserved bytes, root handle 0, name length, UTF-16LE name. */
    public byte[] toBytes() {
        byte[] name = fileName.getBytes(StandardCharsets.UTF_16LE);
        ByteBuffer buffer = ByteBuffer.allocate(20 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) (replaceIfExists ? 1 : 0));
        buffer.put(new byte[7]);
        buffer.putLong(0L);
        buffer.putInt(name.length);
        buffer.put(name);
        return buffer.array();
    }
}
