package libs;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.Zip4jConfig;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Opens one entry's data, decrypted and inflated by zip4j's ZipInputStream, from its local header
 * on; in a split archive the part files from the entry's own part on are read as one stream. An
 * unknown compression method fails with code 7 and an unsupported encryption with code 8, so the
 * caller can try another library.
 */
public final class EntryStreamOpener {
    public final ZipInfo info;
    public final ArchiveEntry entry;
    public final EntryReader reader;

    /** For EncryptedEntryStream: the entry's decrypter (a ByteTransform), the part read now, and the CRC of the data read. */
    public Object decrypter;
    public int partIndex;
    public final java.util.zip.CRC32 checksum = new java.util.zip.CRC32();

    public EntryStreamOpener(ZipInfo info, ArchiveEntry entry, EntryReader reader) {
        this.info = info;
        this.entry = entry;
        this.reader = reader;
        this.partIndex = info.split ? entry.diskNumberStart + 1 : 0;
    }

    /**
     * The end of the entry's data read through EncryptedEntryStream: the CRC of what was read must
     * be the stored one (AES entries carry no CRC to check).
     */
    public void finish() {
        if (!(decrypter instanceof AesDecrypter) && entry.crc != 0 && (entry.crc & 0xffffffffL) != checksum.getValue()) {
            throw new CheckException("Wrong CRC: " + entry.getName(), 5);
        }
    }

    /** The name of part number disk: .z01, .z02 ... and the archive itself for the last part. */
    public String partName(int disk) {
        if (!info.split || info.endRecord == null || disk >= info.endRecord.diskNumber) {
            return info.path;
        }
        int dot = info.path.lastIndexOf('.');
        String base = dot > 0 ? info.path.substring(0, dot) : info.path;
        return base + String.format(Locale.ENGLISH, ".z%02d", disk + 1);
    }

    /** Skips offset bytes of the entry's data. */
    public InputStream open(long offset) {
        try {
            final int first = info.split ? entry.diskNumberStart : 0;
            InputStream stream = reader.open(ZipManager.getLocalOffset(entry), partName(first));
            if (info.split && info.endRecord != null && first < info.endRecord.diskNumber) {
                final InputStream head = stream;
                stream = new SequenceInputStream(new Enumeration<InputStream>() {
                    int disk = first;

                    @Override
                    public boolean hasMoreElements() {
                        return disk <= info.endRecord.diskNumber;
                    }

                    @Override
                    public InputStream nextElement() {
                        int current = disk++;
                        return current == first ? head : reader.open(0L, partName(current));
                    }
                });
            }
            FileHeader header = new FileHeader();
            header.setCrc(entry.crc & 0xffffffffL);
            header.setCompressedSize(entry.compressedSize);
            header.setUncompressedSize(entry.uncompressedSize);
            header.setDirectory(entry.isDirectory);
            ZipInputStream zip = new ZipInputStream(stream, info.password, new Zip4jConfig(info.nameCharset(), 4096, true));
            try {
                if (zip.getNextEntry(header, false) == null) {
                    throw new CheckException("No local header: " + entry.getName(), 6);
                }
                long left = offset;
                while (left > 0L) {
                    long skipped = zip.skip(left);
                    if (skipped <= 0L) {
                        break;
                    }
                    left -= skipped;
                }
            } catch (Throwable failure) {
                try {
                    stream.close();
                } catch (Throwable closeFailure) {
                    failure.addSuppressed(closeFailure);
                }
                throw failure;
            }
            return zip;
        } catch (ZipException e) {
            ZipException.Type type = e.getType();
            if (type == ZipException.Type.UNKNOWN_COMPRESSION_METHOD) {
                throw new CheckException(e.getMessage(), 7);
            }
            if (type == ZipException.Type.UNSUPPORTED_ENCRYPTION) {
                throw new CheckException(e.getMessage(), 8);
            }
            throw sneakyThrow(e);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
