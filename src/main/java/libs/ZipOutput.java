package libs;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.Zip4jConfig;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes zip entries after the entries model already holds, through zip4j's ZipOutputStream: on an
 * ArchiveOutput seeked to the central directory it appends to that archive, on any other stream it
 * writes a new one. Each entry zip4j closes is added to model, and finish writes the central
 * directory of all of them.
 */
public final class ZipOutput extends OutputStream {
    public final ZipInfo model;
    public final OutputStream out;
    public ZipOutputStream zip;
    public boolean finished;

    public ZipOutput(OutputStream out, ZipInfo model) {
        this.out = out;
        this.model = model;
    }

    // zip4j takes one password for the whole stream: the first entry's, else the archive's
    private ZipOutputStream open(char[] password) throws IOException {
        if (zip == null) {
            OutputStream target = out instanceof ArchiveOutput ? ((ArchiveOutput) out).file : out;
            zip = new ZipOutputStream(target, password != null ? password : model.password,
                    new Zip4jConfig(model.nameCharset(), 4096, true), model.toModel());
        }
        return zip;
    }

    /**
     * The entry name is the file's path below profile.offset (else its name), after the root folder
     * (prefix); a name starting with the renamed source root (count characters) takes the target
     * root (suffix) instead. An entry from a stream is named by profile.label.
     */
    public void putNextEntry(FileEntry7 file, Profile profile) {
        try {
            String name;
            if (profile.enabled || file == null) {
                name = profile.label;
            } else {
                String relative = profile.offset > 0 && file.path.length() > profile.offset
                        ? file.path.substring(profile.offset) : file.getName();
                name = (profile.prefix != null ? profile.prefix : "") + relative;
                if (file.isDirectory) {
                    name += "/";
                }
                if (profile.suffix != null && name.length() >= profile.count) {
                    name = profile.suffix + name.substring(profile.count);
                }
            }
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip(name);
            parameters.setCompressionMethod(profile.size == 0 ? CompressionMethod.STORE : CompressionMethod.DEFLATE);
            parameters.setCompressionLevel(level(profile.level));
            if (file != null) {
                parameters.setEntrySize(file.isDirectory ? 0L : file.size);
                if (file.lastModified > 0L) {
                    parameters.setLastModifiedFileTime(file.lastModified);
                }
            } else {
                parameters.setEntrySize(profile.stamp);
            }
            // mark is the encryption method: 0 standard, 99 AES (end: 1, 2 or 3 for 128, 192, 256 bits)
            if (profile.active && profile.mark >= 0) {
                parameters.setEncryptFiles(true);
                if (profile.mark == 99) {
                    parameters.setEncryptionMethod(EncryptionMethod.AES);
                    AesKeyStrength strength = AesKeyStrength.getAesKeyStrengthFromRawCode(profile.end);
                    parameters.setAesKeyStrength(strength != null ? strength : AesKeyStrength.KEY_STRENGTH_256);
                } else {
                    parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                }
                if (profile.index != 0) {
                    parameters.setEntryCRC(profile.index & 0xffffffffL);
                }
            }
            open(profile.active ? profile.chars : null).putNextEntry(parameters);
        } catch (IOException e) {
            throw new CheckException(e);
        }
    }

    private static CompressionLevel level(int level) {
        for (CompressionLevel value : CompressionLevel.values()) {
            if (value.getLevel() == level) {
                return value;
            }
        }
        return CompressionLevel.NORMAL;
    }

    @Override
    public void write(int b) throws IOException {
        zip.write(b);
    }

    /** In pieces of 4 KB: zip4j's split output starts a new part only between writes, and a stored entry passes each write on whole. */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        for (int done = 0; done < len; done += 4096) {
            zip.write(b, off + done, Math.min(4096, len - done));
        }
    }

    public void closeEntry() {
        try {
            FileHeader header = zip.closeEntry();
            model.add(header);
        } catch (IOException e) {
            throw new CheckException(e);
        }
    }

    /** Writes the central directory and end records, and closes the output. */
    public void finish() {
        if (finished) {
            return;
        }
        try {
            ZipOutputStream zip = open(null);
            if (out instanceof ArchiveOutput && model.endRecord != null) {
                // the central directory starts where the last entry ends
                model.endRecord.position = ((ArchiveOutput) out).file.getFilePointer();
            }
            zip.close();
            finished = true;
            if (model.endRecord != null && model.headers != null && model.headers.entries != null) {
                model.endRecord.size = model.headers.entries.size();
            }
        } catch (IOException e) {
            throw new CheckException(e);
        }
    }

    /** Closes the output; without finish the archive has no central directory for new entries. */
    @Override
    public void close() throws IOException {
        if (!finished) {
            finished = true;
            out.close();
        }
    }
}
