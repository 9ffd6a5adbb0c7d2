/*
 * Encodes and decodes SFTP-style file attribute blocks and command bytes on top of ProtoBuffer.
 * write serializes a FileAttrs into a fresh buffer and installs it as this buffer's content, and
 * readAttributes parses the same layout back, reading each optional group only when its flag bit
 * is set. readCommand maps one unsigned byte to an SftpCommand. Checked read errors are wrapped in
 * LibraryException and other exceptions leave unchanged without being declared.
 */
package libs;

import java.util.HashMap;

public class TagMapCodec extends ProtoBuffer {

    /**
     * Starts an outgoing message tagged with the command's code.
     */
    public TagMapCodec(SftpCommand command) {
        setCode(command.code);
    }

    /**
     * The order must match readAttributes: bit 1 size, bit 2 uid and gid, bit 3 mode, bit 4 the
     * two times, bit 32 string pairs.
     */
    public final void write(FileAttrs fileAttributes) {
        java.util.Map extras = fileAttributes.extended;
        ProtoBuffer protoBuffer = new ProtoBuffer();
        protoBuffer.writeInt(fileAttributes.flags);
        if (StringUtils.hasBit(1, fileAttributes.flags)) {
            protoBuffer.writeLong(fileAttributes.size);
        }
        if (StringUtils.hasBit(2, fileAttributes.flags)) {
            protoBuffer.writeInt(fileAttributes.uid);
            protoBuffer.writeInt(fileAttributes.gid);
        }
        if (StringUtils.hasBit(3, fileAttributes.flags)) {
            protoBuffer.writeInt(fileAttributes.mode.mask);
        }
        if (StringUtils.hasBit(4, fileAttributes.flags)) {
            protoBuffer.writeInt(fileAttributes.atime);
            protoBuffer.writeInt(fileAttributes.mtime);
        }
        // The pair count goes first, then each key and value in the map's iteration order;
        // extended must be non-null whenever this bit is set.
        if (StringUtils.hasBit(32, fileAttributes.flags)) {
            protoBuffer.writeInt(extras.size());
            for (java.util.Map.Entry entry : (java.util.Set<java.util.Map.Entry>) extras.entrySet()) {
                protoBuffer.writeString((java.lang.String) entry.getKey());
                protoBuffer.writeString((java.lang.String) entry.getValue());
            }
        }
        byte[] byteArray = protoBuffer.toByteArray();
        // The encoded block is installed via setBuffer from offset 0 over its full length.
        setBuffer(0, byteArray.length, byteArray);
    }

    public final FileAttrs readAttributes() {
        try {
            FileModeInfo s = new FileModeInfo((byte)1,0);
            HashMap extras = new HashMap();
            long timestamp;
            int value1;
            int value2;
            long value3;
            long value4;
            int attributeFlags;
            try {
                int flags = (int) readLong();
                value3 = 0L;
                if (StringUtils.hasBit(1, flags)) {
                    // Size is read as two words, the high one shifted left 32 and the low one
                    // masked unsigned; e.g. high 1 and low 5 give 4294967301. A negative total is
                    // rejected.
                    timestamp = (readLong() << 32) + (readLong() & 0xffffffffL);
                    if (timestamp < 0L) {
                        throw new TypedStringHolder("Cannot handle values > Long.MAX_VALUE");
                    }
                    // attributeFlags rebuilds the mask from the groups actually read: 1 size, 2
                    // ids, 4 mode, 8 times, and the sign bit for extended pairs.
                    attributeFlags = 1;
                } else {
                    timestamp = 0L;
                    attributeFlags = 0;
                }
                if (StringUtils.hasBit(2, flags)) {
                    value1 = (int) readLong();
                    value2 = (int) readLong();
                    attributeFlags |= 2;
                } else {
                    value2 = 0;
                    value1 = 0;
                }
                if (StringUtils.hasBit(3, flags)) {
                    // This value becomes the FileModeInfo; without the mode group s keeps the one
                    // built with 0.
                    int headerCount = (int) readLong();
                    attributeFlags |= 4;
                    s = new FileModeInfo((byte)1,headerCount);
                }
                if (StringUtils.hasBit(4, flags)) {
                    value3 = (int) readLong();
                    value4 = (int) readLong();
                    attributeFlags |= 8;
                } else {
                    value4 = 0L;
                }
                if (StringUtils.hasBit(32, flags)) {
                    // A count of zero or less reads no pairs, so the sign bit stays clear; it is
                    // set only once a pair is actually read.
                    int count = (int) readLong();
                    for (int i = 0; i < count; i++) {
                        java.lang.String key = readString(Charsets2.UTF8);
                        java.lang.String str = readString(Charsets2.UTF8);
                        attributeFlags |= Integer.MIN_VALUE;
                        extras.put(key, str);
                    }
                }
            } catch (TypedStringHolder e) {
                throw new LibraryException(e);
            }
            return new FileAttrs(attributeFlags, timestamp, value1, value2, s, value3, value4, extras);
        } catch (Exception e) {
            // rethrowUnchecked throws e itself, so this cast and throw never complete; they only
            // make the branch end in a throw.
            throw ((RuntimeException) rethrowUnchecked(e));
        }
    }

    public final SftpCommand readCommand() {
        try {
            try {
                // Keeps the checked exception catchable here
                if (false) {
                    throw (TypedStringHolder) null;
                }
                // The byte is read unsigned, 0 to 255, as an index into VALUES; a byte beyond its
                // length throws.
                return (SftpCommand) SftpCommand.VALUES[readByte() & 255];
            } catch (TypedStringHolder e) {
                throw new LibraryException(e);
            }
        } catch (Exception e) {
            throw ((RuntimeException) rethrowUnchecked(e));
        }
    }


    public TagMapCodec(ProtoBuffer byteOutputStream) {
        super(byteOutputStream);
    }

    public TagMapCodec() {
    }
    /**
     * Throws t unchecked through the erased type T, letting checked exceptions leave methods that
     * do not declare them; it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

}
