/*
 * Reads an Android package through readEntry, which a subclass supplies, and turns its binary
 * AndroidManifest.xml and resources.arsc into text and summary data. loadManifest calls
 * loadResources first so the resource table exists, then runs one XML parse that feeds two
 * listeners at once through Wrapper3: one builds the manifest text, one collects summary info.
 * Both loaders cache results in fields behind boolean flags, so repeat calls return early.
 * parseDex separately walks a dex header and its string, type and class tables to list class
 * names.
 */
package libs;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public abstract class Iota implements Closeable {
    public static final Locale US = Locale.US;
    public java.lang.String manifestText;
    public ResourceTable resourceTable;
    /**
     * Set before resources.arsc is read, so a call that threw still counts as loaded and is not
     * retried.
     */
    public boolean resourcesLoaded;
    public Locale locale = US;
    public boolean manifestLoaded;
    public MobiBook manifestInfo;

    /**
     * Parses the bytes with an empty resource table, so resource references are not resolved
     * against any package, and returns only the plain text; the summary listener runs but its
     * result is dropped.
     */
    public static java.lang.String decodeManifest(byte[] bytes) {
        Locale locale = Locale.US;
        ResourceTable table = new ResourceTable(false);
        XmlTextEmitter plain = new XmlTextEmitter();
        ManifestInfoEmitter summary = new ManifestInfoEmitter(table, locale);
        Wrapper3 multi = new Wrapper3(new ParseListener[]{plain, summary});

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        XmlParser parser = new XmlParser(buffer, table);
        parser.setLocale(locale);
        parser.setEmitter(multi);
        parser.parse();

        return plain.getText();
    }

    /**
     * Returns an archive entry's bytes by path, or null when absent; both loaders treat null as a
     * missing file.
     */
    public abstract byte[] readEntry(java.lang.String str);

    public final void loadManifest() {
        if (manifestLoaded) {
            return;
        }
        // Must run before the summary listener is built, because that listener takes resourceTable
        // at construction.
        loadResources();
        XmlTextEmitter emitter1 = new XmlTextEmitter();
        ManifestInfoEmitter emitter2 = new ManifestInfoEmitter(resourceTable, locale);
        Wrapper3 multiEmitter = new Wrapper3(new ParseListener[]{emitter1, emitter2});
        byte[] data = readEntry("AndroidManifest.xml");
        if (data == null) {
            // manifestLoaded stays false here, so a later call tries again.
            throw new ParserException("Manifest file not found");
        }
        loadResources();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        XmlParser parser = new XmlParser(buffer, resourceTable);
        parser.setLocale(locale);
        parser.setEmitter(multiEmitter);
        parser.parse();
        manifestText = emitter1.getText();
        manifestInfo = emitter2.getInfo();
        manifestLoaded = true;
    }

    public final void loadResources() {
        if (resourcesLoaded) {
            return;
        }
        resourcesLoaded = true;
        byte[] data = readEntry("resources.arsc");
        if (data == null) {
            // A missing table gives an empty one, so manifest parsing can still go ahead.
            resourceTable = new ResourceTable(false);
            return;
        }
        ResourceTableParser resLoader = new ResourceTableParser(data);
        resLoader.parse();
        resourceTable = (ResourceTable) resLoader.table;
    }

    public static DexClass[] parseDex(byte[] dexDate) {
        if (dexDate == null) {
            throw new ParserException((byte) 3);
        } else {
            // Byte order is set on a duplicate of the wrapped buffer; dex files are little-endian.
            ByteBuffer buffer = ByteBuffer.wrap(dexDate).duplicate();
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            byte[] magicBuf = new byte[8];
            buffer.get(magicBuf);
            java.lang.String magic = new java.lang.String(magicBuf);
            // A file without the dex magic gives an empty class list rather than an error.
            if (!magic.startsWith("dex\n")) {
                return new DexClass[0];
            } else {
                // The three digits after the magic prefix are the format version, e.g. "035" gives
                // 35; versions below 35 are rejected.
                int dexVersion = Integer.parseInt(magic.substring(4, 7));
                if (dexVersion < 35) {
                    throw new ParserException("Dex file version: " + dexVersion + " is not supported");
                } else {
                    // Header words are read in dex order from offset 8: checksum, the 20-byte
                    // signature and file_size; header_size at 0x24 lands in stringIdsOff, four
                    // link and map words are skipped, and string_ids_size is read at 0x38.
                    buffer.getInt();
                    byte[] sign = new byte[20];
                    buffer.get(sign);
                    buffer.getInt();
                    long stringIdsOff = buffer.getInt() & 0xffffffffL;
                    buffer.getInt();
                    buffer.getInt();
                    buffer.getInt();
                    buffer.getInt();
                    int stringIdsSize = buffer.getInt();
                    // The word at 0x3C is string_ids_off, and the word at 0x44 that lands in
                    // protoIdsOff is type_ids_off.
                    long typeIdsOff = buffer.getInt() & 0xffffffffL;
                    int typeIdsSize = buffer.getInt();
                    long protoIdsOff = buffer.getInt() & 0xffffffffL;
                    // Skips proto, field and method id sizes and offsets, 0x48 to 0x5C, reaching
                    // class_defs_size at 0x60 and class_defs_off at 0x64.
                    buffer.getInt();
                    buffer.getInt();
                    buffer.getInt();
                    buffer.getInt();
                    buffer.getInt();
                    buffer.getInt();
                    int classDefsSize = buffer.getInt();
                    long classDefsOff = buffer.getInt() & 0xffffffffL;
                    buffer.getInt();
                    buffer.getInt();
                    // String and type ids take 4 bytes each and a class def 32, so a count whose
                    // table could not fit the buffer is rejected before any array is sized from
                    // it.
                    checkCount(stringIdsSize, 4, buffer);
                    checkCount(typeIdsSize, 4, buffer);
                    checkCount(classDefsSize, 32, buffer);
                    BufferUtils.seek(buffer, stringIdsOff);
                    // The offset from 0x3C is the one the string table is read from, one unsigned
                    // 4-byte data offset per string.
                    BufferUtils.seek(buffer, typeIdsOff);
                    long[] stringOffsets = new long[stringIdsSize];

                    for (int i = 0; i < stringIdsSize; ++i) {
                        stringOffsets[i] = buffer.getInt() & 0xffffffffL;
                    }

                    // The offset from 0x44 holds one 4-byte string index per type, naming that
                    // type's descriptor.
                    BufferUtils.seek(buffer, protoIdsOff);
                    int[] typeIdsOffsets = new int[typeIdsSize];

                    for (int i = 0; i < typeIdsSize; ++i) {
                        typeIdsOffsets[i] = (int) ((long) (buffer.getInt() & -1));
                    }

                    BufferUtils.seek(buffer, classDefsOff);
                    DexClassDef[] classDefs = new DexClassDef[classDefsSize];

                    // Each class def is eight 4-byte words: class_idx, access_flags,
                    // superclass_idx, interfaces_off, source_file_idx, annotations_off,
                    // class_data_off, static_values_off; only the two type indices are kept.
                    for (int i = 0; i < classDefsSize; ++i) {
                        DexClassDef classDef = new DexClassDef();
                        classDef.classIdx = buffer.getInt();
                        buffer.getInt();
                        classDef.superclassIdx = buffer.getInt();
                        buffer.getInt();
                        buffer.getInt();
                        buffer.getInt();
                        buffer.getInt();
                        buffer.getInt();
                        classDefs[i] = classDef;
                    }

                    DexStringId[] stringIds = new DexStringId[stringIdsSize];

                    for (int i = 0; i < stringIdsSize; ++i) {
                        long off = stringOffsets[i];
                        stringIds[i] = new DexStringId(i, off);
                    }

                    java.lang.String[] strings = new java.lang.String[stringIdsSize];
                    java.lang.String lastString = null;
                    long preOffset = -1L;

                    // Neighbouring ids that share an offset reuse the last decoded string instead
                    // of reading it again.
                    for (int i = 0; i < stringIdsSize; ++i) {
                        DexStringId stringOffset = stringIds[i];
                        long offset = stringOffset.offset;
                        int stringIdx = stringOffset.index;
                        if (offset == preOffset) {
                            strings[stringIdx] = lastString;
                        } else {
                            BufferUtils.seek(buffer, offset);
                            preOffset = stringIds[i].offset;
                            int strSize = 0;
                            int byteCount = 0;

                            // ULEB128 length, at most five bytes
                            while (true) {
                                // Each byte adds seven low-order bits and a set high bit means
                                // another byte follows, e.g. 0x85 0x01 gives 5 | 1 << 7 = 133; a
                                // sixth byte throws.
                                if (byteCount <= 4) {
                                    ++byteCount;
                                    short part = (short) (buffer.get() & 255);
                                    strSize |= (part & 127) << (byteCount - 1) * 7;
                                    if ((part & 128) != 0) {
                                        continue;
                                    }
                                    break;
                                }

                                throw new ParserException("read varints error.");
                            }

                            // strSize counts UTF-16 units and each takes at least one byte, so
                            // more units than remaining bytes, or a negative value from a fifth
                            // length byte, is rejected.
                            if (strSize < 0 || strSize > buffer.remaining()) {
                                throw new ParserException("Invalid dex string size: " + strSize);
                            }

                            char[] chars = new char[strSize];

                            // modified UTF-8 decoding
                            for (int strIdx = 0; strIdx < strSize; ++strIdx) {
                                short cur = (short) (buffer.get() & 255);
                                // One byte 0xxxxxxx, two bytes 110xxxxx 10xxxxxx, three bytes
                                // 1110xxxx 10xxxxxx 10xxxxxx; e.g. 0xC3 0xA9 gives 3 << 6 | 0x29 =
                                // 0xE9. A lead byte of another pattern leaves the char as 0 and
                                // uses just that byte.
                                if ((cur & 128) == 0) {
                                    chars[strIdx] = (char) cur;
                                } else if ((cur & 224) == 192) {
                                    byte second = (byte) (buffer.get() & 255);
                                    chars[strIdx] = (char) ((cur & 31) << 6 | (short) second & 63);
                                } else if ((cur & 240) == 224) {
                                    short second = (short) (buffer.get() & 255);
                                    short third = (short) (buffer.get() & 255);
                                    chars[strIdx] = (char) ((cur & 15) << 12 | (second & 63) << 6 | third & 63);
                                }

                                char curC = chars[strIdx];
                            }

                            java.lang.String str = new java.lang.String(chars);
                            strings[stringIdx] = str;
                            lastString = str;
                        }
                    }

                    java.lang.String[] typeNames = new java.lang.String[typeIdsSize];

                    for (int i = 0; i < typeIdsSize; ++i) {
                        // Each type name is the string its type id points at, checked against the
                        // string count.
                        typeNames[i] = strings[checkIndex(typeIdsOffsets[i], strings.length)];
                    }

                    DexClass[] classItems = new DexClass[classDefs.length];

                    for (int i = 0; i < classDefs.length; ++i) {
                        DexClassDef classDefItem = classDefs[i];
                        // -1 marks a class without a superclass; otherwise the superclass index is
                        // still bounds-checked, so a bad index throws.
                        if (classDefItem.superclassIdx != -1) {
                            java.lang.String superclassName = typeNames[checkIndex(classDefItem.superclassIdx, typeNames.length)];
                        }

                        java.lang.String className = typeNames[checkIndex(classDefItem.classIdx, typeNames.length)];
                        classItems[i] = new DexClass(className);
                    }

                    return classItems;
                }
            }
        }
    }

    private static int checkCount(int count, int itemSize, ByteBuffer buffer) {
        // Multiplying in long keeps large counts from overflowing int, e.g. 600,000,000 × 4
        // exceeds Integer.MAX_VALUE.
        if (count < 0 || (long) count * itemSize > buffer.capacity()) {
            throw new ParserException("Invalid dex header count: " + count);
        }
        return count;
    }

    private static int checkIndex(int index, int length) {
        if (index < 0 || index >= length) {
            throw new ParserException("Invalid dex index: " + index);
        }
        return index;
    }
}
