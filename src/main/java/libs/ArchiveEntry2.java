/*
 * Parses and rebuilds a versioned binary attribute record. The first constructor reads fields from
 * a Config stream in a fixed order, and toBytes writes them back in the same order for a given
 * version. A 32-bit flags word, read first, decides which fields are present. The version argument
 * (named type or version) decides which fields can exist and how they are encoded, for example
 * numeric owner and group up to version 3 and strings above it. Most reads are guarded by how many
 * bytes remain, so a short record leaves later fields null or zero. setFlag edits the extension
 * bits and marks them present for the next toBytes.
 */
package libs;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class ArchiveEntry2 {
    /**
     * Maps each extension name to its raw byte[] value, read from the trailing name/value pairs;
     * toBytes writes back the count and then each pair.
     */
    public final HashMap attributes;
    public UnsignedInt checksum;
    public final java.lang.String charset;
    public BigValue accessTime;
    public BigValue changeTime;
    public UnsignedInt createTime;
    public UnsignedInt modifyTime;
    /**
     * Set only when flag bit 1 is present; toBytes writes it back as exactly 8 bytes.
     */
    public BigValue totalSize;
    /**
     * Both constructors set this to 0, so toBytes always writes the extension value unmasked.
     */
    public final Long mask;
    /**
     * Presence bits: hasFlag tests this word, and each set bit makes the constructor read its
     * field and toBytes write it.
     */
    public long flags;
    public java.lang.String group;
    public java.lang.String owner;
    public UnsignedInt extension;
    public UnsignedInt rawMode;
    /**
     * Entry kind code, read as a byte above version 3 or derived from rawMode's type bits up to
     * version 3; after parsing it is never 0, because 0 becomes 5.
     */
    public int mode;
    public BigValue size;
    /**
     * Holds one AclEntry per record read; toBytes writes only their count and zeroed fields for
     * each.
     */
    public final Vector entries;

    /**
     * Reads fields strictly in this order; the type > 3, >= 5 and >= 6 gates decide which fields
     * exist, and the flags decide which of those are present.
     */
    public ArchiveEntry2(Config input, int type, java.lang.String charset) throws IOException {
        this.flags = 0L;
        this.totalSize = null;
        this.owner = null;
        this.group = null;
        this.rawMode = null;
        this.accessTime = null;
        this.modifyTime = null;
        this.changeTime = null;
        this.createTime = null;
        this.size = null;
        this.checksum = null;
        this.entries = new Vector();
        this.attributes = new HashMap();
        this.mask = 0L;
        this.charset = charset;

        // With fewer than 4 bytes, flags stays 0, so every flag test below fails and only the
        // version-driven mode byte can still be read.
        if (input.available() >= 4) {
            flags = input.readUInt32();
        }

        if ((type > 3) && (input.available() > 0)) {
            mode = input.read();
        }

        if ((hasFlag(type, 1L)) && (input.available() >= 8)) {
            byte[] d = new byte[8];
            input.read(d);
            totalSize = new BigValue(d);
        }

        // Flag 1024 marks 8 bytes that are consumed so later fields start at the right offset;
        // their value is not stored.
        if ((hasFlag(type, 1024L)) && (input.available() >= 8)) {
            byte[] d = new byte[8];
            input.read(d);
            new BigValue(d);
        }

        // Up to version 3, owner and group are two 32-bit numbers kept as decimal strings. Above
        // version 3 they are strings in charset, under flag 128 instead of 2.
        if ((type <= 3) && (hasFlag(type, 2L)) && (input.available() >= 8)) {
            this.owner = java.lang.String.valueOf(input.readUInt32());
            this.group = java.lang.String.valueOf(input.readUInt32());
        } else if ((type > 3) && (hasFlag(type, 128L)) && (input.available() > 0)) {
            this.owner = input.readString(charset);
            this.group = input.readString(charset);
        }

        if ((hasFlag(type, 4L)) && (input.available() >= 4)) {
            rawMode = new UnsignedInt(input.readUInt32());

            // Only version 3 and below derive mode from the permissions. For example, rawMode
            // 0x41ED masks to 0x4000 (16384) and gives mode 2, and any unmatched value such as 0
            // gives 5.
            if (type <= 3) {
                // the file type lives in the S_IFMT bits of the permissions
                if ((rawMode.value & 0xF000) == 32768L) {
                    mode = 1;
                } else if ((rawMode.value & 0xF000) == 40960L) {
                    mode = 3;
                } else if ((rawMode.value & 0xF000) == 8192L) {
                    mode = 7;
                } else if ((rawMode.value & 0xF000) == 24576L) {
                    mode = 8;
                } else if ((rawMode.value & 0xF000) == 16384L) {
                    mode = 2;
                } else if ((rawMode.value & 0xF000) == 4096L) {
                    mode = 9;
                } else if ((rawMode.value & 0xF000) == 49152L) {
                    mode = 6;
                } else if ((rawMode.value & 0xF000) == 61440L) {
                    mode = 4;
                } else {
                    mode = 5;
                }
            }

        }

        // Catches version 3 and below without flag 4, a zero mode byte, and a missing mode byte.
        if (mode == 0) {
            mode = 5;
        }

        // Up to version 3, flag 8 carries two 32-bit values, stored in accessTime and size. Above
        // version 3, a 64-bit access time comes first and flag 256 adds a 32-bit value after it.
        if ((type <= 3) && (hasFlag(type, 8L)) && (input.available() >= 8)) {
            this.accessTime = new BigValue(input.readUInt32());
            this.size = new BigValue(input.readUInt32());
        } else if ((type > 3) && (input.available() > 0)) {
            if ((hasFlag(type, 8L)) && (input.available() >= 8)) {
                this.accessTime = input.readUInt64();
            }

            // Flag 256 adds a 32-bit value after each 64-bit time or size field, so one bit
            // controls three reads, and a fourth from version 6.
            if ((hasFlag(type, 256L)) && (input.available() >= 4)) {
                this.modifyTime = input.readUInt32Value();
            }

        }

        // Flag 16 brings a 64-bit change time, and flag 256 a 32-bit create time after it.
        if ((type > 3) && (input.available() > 0)) {
            if ((hasFlag(type, 16L)) && (input.available() >= 8)) {
                this.changeTime = input.readUInt64();
            }

            if ((hasFlag(type, 256L)) && (input.available() >= 4)) {
                this.createTime = input.readUInt32Value();
            }

        }

        // Flag 32 brings a 64-bit size, which replaces no earlier value above version 3, followed
        // by a 32-bit checksum under flag 256.
        if ((type > 3) && (input.available() > 0)) {
            if ((hasFlag(type, 32L)) && (input.available() >= 8)) {
                this.size = input.readUInt64();
            }

            if ((hasFlag(type, 256L)) && (input.available() >= 4)) {
                this.checksum = input.readUInt32Value();
            }

        }

        // Version 6 adds a 64-bit field under flag 32768 and its 32-bit partner under flag 256;
        // both are consumed and not stored.
        if ((type >= 6) && (input.available() > 0)) {
            if ((hasFlag(type, 32768L)) && (input.available() >= 8)) {
                input.readUInt64();
            }

            if ((hasFlag(type, 256L)) && (input.available() >= 4)) {
                input.readUInt32Value();
            }

        }

        // Above version 3, flag 64 marks the AclEntry block. From version 6, a 32-bit value comes
        // before the block length.
        if ((type > 3) && (hasFlag(type, 64L)) && (input.available() >= 4)) {
            if ((type >= 6) && (input.available() >= 4)) {
                input.readUInt32Value();
            }

            int extensionDataLength = (int) input.readUInt32();

            // If the length is zero or larger than what remains, the body is not read; only the
            // length has been consumed.
            if ((extensionDataLength > 0) && (input.available() >= extensionDataLength)) {
                int count = (int) input.readUInt32();
                // Each entry's three 32-bit values and string are read only to advance the stream;
                // a default AclEntry is added in their place.
                for (int c = 0; c < count; c++) {
                    input.readUInt32();
                    input.readUInt32();
                    input.readUInt32();
                    input.readString(Config.DEFAULT_CHARSET);
                    AclEntry entry = new AclEntry();

                    this.entries.addElement(entry);
                }
            }

        }

        // From version 5, flag 512 carries the extension bits that setFlag edits and toBytes
        // writes.
        if ((type >= 5) && (hasFlag(type, 512L)) && (input.available() >= 4)) {
            this.extension = input.readUInt32Value();
        }

        // For version 6, flag 512 also brings a second 32-bit value after the extension bits.
        // Flags 2048, 4096, 8192 and 16384 are consumed and not stored, and 4096 and 16384 are raw
        // strings.
        if (type >= 6) {
            if ((hasFlag(type, 512L)) && (input.available() >= 4)) {
                input.readUInt32Value();
            }

            if ((hasFlag(type, 2048L)) && (input.available() >= 1)) {
                input.read();
            }

            if ((hasFlag(type, 4096L)) && (input.available() >= 4)) {
                input.readRawString();
            }

            if ((hasFlag(type, 8192L)) && (input.available() >= 4)) {
                input.readUInt32Value();
            }

            if ((hasFlag(type, 16384L)) && (input.available() >= 4)) {
                input.readRawString();
            }
        }

        // Name/value pairs need version 3 or more, the top flag bit 0x80000000, and at least 4
        // bytes for their count; otherwise parsing ends here.
        if ((type < 3) || (!hasFlag(type, -2147483648L)) || (input.available() < 4)) {
            return;
        }

        // The count is read as an int. Each pair is a name in the default charset and a binary
        // value, and a repeated name keeps the last value read.
        int argc = (int) input.readUInt32();
        for (int n = 0; n < argc; n++) {
            this.attributes.put(input.readString(Config.DEFAULT_CHARSET), input.readBinaryString());
        }
    }

    /**
     * True only when every bit of n is set in flags, after n is masked to 32 bits so that
     * -2147483648L tests 0x80000000. For example, flags 0x5 passes n = 1 and n = 4 but fails n =
     * 6.
     */
    public final boolean hasFlag(int fileLength, long n) {
        long flags = this.flags;
        n &= 0xFFFFFFFFL;
        return (flags & n) == n;
    }

    /**
     * Sets or clears bits n in the extension value and turns on flag 512 so toBytes writes it.
     * Throws AttributeBitsUnavailableException when no extension value exists.
     */
    public final void setFlag(long n, boolean flag) throws AttributeBitsUnavailableException {
        if (extension == null) {
            throw new AttributeBitsUnavailableException();
        }
        flags |= 512L;
        long current = extension.value;

        if (flag) {
            this.extension = new UnsignedInt(current | n);
        } else if ((current & n) == n) {
            this.extension = new UnsignedInt(extension.value ^ n);
        }
    }

    /**
     * Every field whose flag is set must be non-null, such as rawMode under flag 4 or modifyTime
     * under flag 256, because its value is dereferenced here.
     */
    public final byte[] toBytes(int version) throws IOException {
        Vector entries = this.entries;
        HashMap attributes = this.attributes;
        BufferWriter data = new BufferWriter();
        try {
            // Bits 1024 to 32768 mark fields the parser drops, so they are cleared from the flags
            // written and none of those fields is emitted.
            data.writeLong(flags & ~(1024L | 2048L | 4096L | 8192L | 16384L | 32768L));

            int mode;
            mode = this.mode;
            if (version > 3) {
                data.write(mode);
            }

            if (hasFlag(version, 1L)) {
                BigValue time = this.totalSize;
                byte[] d = new byte[8];
                // Right-aligns the big-endian bytes in 8. For example, value 300 gives {0x01,
                // 0x2C}, which is copied to d[6] and d[7] with zeros in front.
                byte[] d2 = time.value.toByteArray();
                java.lang.System.arraycopy(d2, 0, d, d.length - d2.length,
                    d2.length);
                data.write(d);
            }
            java.lang.String group = this.group;
            java.lang.String owner = this.owner;
            // Owner and group are parsed back to numbers; a null or non-numeric string is written
            // with writeInt(0) instead.
            if ((version <= 3) && (hasFlag(version, 2L))) {
                if (owner != null) {
                    try {
                        data.writeLong(Long.parseLong(owner));
                    } catch (NumberFormatException e) {
                        data.writeInt(0);
                    }
                } else {
                    data.writeInt(0);
                }
                if (group != null) {
                    try {
                        data.writeLong(Long.parseLong(group));
                    } catch (NumberFormatException e) {
                        data.writeInt(0);
                    }
                } else {
                    data.writeInt(0);
                }
            } else if ((version > 3) && (hasFlag(version, 128L))) {
                java.lang.String charset = this.charset;
                if (owner != null) {
                    data.writeEncodedString(owner, charset);
                } else {
                    data.writeString("");
                }
                if (group != null) {
                    data.writeEncodedString(group, charset);
                } else {
                    data.writeString("");
                }
            }

            if (hasFlag(version, 4L)) {
                long pmode = rawMode.value;
                int type = mode;
                // Keeps the low 12 permission bits and ORs in the type bits for mode, so rawMode
                // 0x81ED with mode 2 gives 0x41ED. Modes 4, 5 and any other value add no type
                // bits.
                long filebits = 0xFFF & pmode;
                switch (type) {
                    case 1:
                        filebits |= 32768L;
                        break;
                    case 2:
                        filebits |= 16384L;
                        break;
                    case 3:
                        filebits |= 40960L;
                        break;
                    case 6:
                        filebits |= 49152L;
                        break;
                    case 7:
                        filebits |= 8192L;
                        break;
                    case 8:
                        filebits |= 24576L;
                        break;
                    case 9:
                        filebits |= 4096L;
                }

                data.writeLong(filebits);
            }

            // Version 3 and below write access time and size as the pair of values read under flag
            // 8.
            if ((version <= 3) && (hasFlag(version, 8L))) {
                data.writeLong(accessTime.value.longValue());
                data.writeLong(size.value.longValue());
            } else if (version > 3) {
                if (hasFlag(version, 8L)) {
                    data.writeBigValue(accessTime);
                }
                if (hasFlag(version, 256L)) {
                    data.writeLong(modifyTime.value);
                }
            }

            if (version > 3) {
                if (hasFlag(version, 16L)) {
                    data.writeBigValue(changeTime);
                }
                if (hasFlag(version, 256L)) {
                    data.writeLong(createTime.value);
                }
            }

            if (version > 3) {
                if (hasFlag(version, 32L)) {
                    data.writeBigValue(size);
                }
                if (hasFlag(version, 256L)) {
                    data.writeLong(checksum.value);
                }
            }

            // Writes the entry count, then three zero ints and a null string for each entry, into
            // a separate buffer whose bytes are then appended to data.
            if (hasFlag(version, 64L)) {
                BufferWriter aclData = new BufferWriter();
                try {
                    Enumeration en = entries.elements();
                    aclData.writeInt(entries.size());
                    while (en.hasMoreElements()) {
                        en.nextElement();
                        aclData.writeInt(0);
                        aclData.writeInt(0);
                        aclData.writeInt(0);
                        aclData.writeString(null);
                    }
                    data.writeBytes(aclData.toByteArray());
                } finally {
                    aclData.close();
                }
            }
            // A null extension is written as 0.
            if (version >= 5) {
                if (hasFlag(version, 512L)) {
                    if (extension == null) {
                        data.writeInt(0);
                    } else {
                        long extData = extension.value;
                        Long mask = this.mask;
                        if ((mask == null) || (mask.longValue() == 0L)) {
                            data.writeLong(extData);
                        } else {
                            data.writeLong(extData & mask);
                        }
                    }
                }
            }
            // Every stored value is cast to byte[], so each value placed in attributes must be a
            // byte array.
            if (hasFlag(version, -2147483648L)) {
                data.writeInt(attributes.size());

                for (java.lang.String s : (java.util.Set<java.lang.String>) attributes.keySet()) {
                    data.writeString(s);
                    data.writeBytes((byte[]) attributes.get(s));
                }
            }

            return data.toByteArray();
        } finally {
            data.close();
        }
    }

    /**
     * Builds an entry with flags 0, so toBytes emits only the flags word and, above version 3, the
     * mode byte.
     */
    public ArchiveEntry2(int mode, java.lang.String charset) {
        this.flags = 0L;
        this.totalSize = null;
        this.owner = null;
        this.group = null;
        this.rawMode = null;
        this.accessTime = null;
        this.modifyTime = null;
        this.changeTime = null;
        this.createTime = null;
        this.size = null;
        this.checksum = null;
        this.entries = new Vector();
        this.attributes = new HashMap();
        this.mask = 0L;
        this.charset = charset;
        this.mode = mode;
    }
}
