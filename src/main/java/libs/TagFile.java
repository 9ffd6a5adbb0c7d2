package libs;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * An audio file's ID3 tags: the ID3v2 tag at its start and the 128-byte ID3v1 block at its end.
 * save writes the ID3v2 tag back in place when it fits in the old one's room (the rest is padding),
 * else it moves the audio behind the larger tag. The ID3v1 block is kept as it is.
 */
public final class TagFile {
    public final TagSource source;
    public final boolean writable;
    /** Bytes the file's ID3v2 tag takes, header and footer included; 0 without one. */
    public final long tagLength;
    public Tag id3v2Tag;
    public Id3v1Tag id3v1Tag;
    /** The ID3v2 version read (2, 3 or 4), or to write; 0 for none. */
    public int version;
    /** The charset of the Latin-1 text slots when the tag is written; null for ISO-8859-1. */
    public Charset charset;

    /** bufferSize and flags are the caller's read settings; the tags are read whole. */
    public TagFile(TagSource source, int bufferSize, boolean writable, int flags) throws IOException, TagException, InvalidTagException {
        this.source = source;
        this.writable = writable;
        long length = source.size();
        byte[] header = source.readRange(0L, 10);
        long v2Length = 0;
        if (header.length == 10 && header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
            int major = header[3];
            if (major < 2 || major > 4) {
                throw new TagException("Unsupported ID3v2 version 2." + major);
            }
            int size = Tag.syncsafe(header, 6);
            byte[] body = source.readRange(10L, size);
            if (body.length < size) {
                throw new InvalidTagException("The ID3v2 tag runs past the end of the file");
            }
            Tag tag = major == 2 ? new Id3v22Tag() : major == 3 ? new Id3v23Tag() : new Id3v24Tag();
            tag.parseFrames(body, header[5] & 0xFF);
            this.id3v2Tag = tag;
            this.version = major;
            // A v2.4 footer repeats the header after the frames.
            v2Length = 10L + size + (major == 4 && (header[5] & 0x10) != 0 ? 10 : 0);
        }
        this.tagLength = v2Length;
        if (length >= v2Length + 128) {
            byte[] last = source.readRange(length - 128, 128);
            if (last.length == 128 && last[0] == 'T' && last[1] == 'A' && last[2] == 'G') {
                this.id3v1Tag = new Id3v1Tag(last);
            }
        }
    }

    public boolean hasId3v2Tag() {
        return id3v2Tag != null;
    }

    public boolean hasId3v1Tag() {
        return id3v1Tag != null;
    }

    public void save() throws IOException, TagWriteException {
        if (!writable) {
            throw new TagWriteException("The file was opened read-only");
        }
        if (id3v2Tag == null) {
            throw new TagWriteException("There is no ID3v2 tag to write");
        }
        if (charset != null) {
            id3v2Tag.charset = charset;
        }
        byte[] tag = id3v2Tag.toBytes((int) tagLength);
        // The audio that follows is read before anything is written, for when it has to move.
        byte[] rest = tag.length == tagLength ? null : source.readBytes(tagLength);
        MiRandomAccessFile file = source.openForWrite();
        try {
            file.seek(0L);
            file.write(tag);
            if (rest != null) {
                file.write(rest);
                file.setLength(tag.length + (long) rest.length);
            }
        } finally {
            file.close();
        }
    }
}
