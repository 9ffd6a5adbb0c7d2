package libs;

import java.util.Arrays;

/**
 * An ASN.1 APPLICATION-class value kept as its tag number, its constructed flag and its raw
 * content octets; subclasses write it in DER or BER form.
 */
public abstract class TaggedObject extends Theme {
    public final int tag;
    public final boolean constructed;
    public final byte[] contents;

    public TaggedObject(int tag, boolean constructed, byte[] contents) {
        this.tag = tag;
        this.constructed = constructed;
        this.contents = contents;
    }

    /** The content octets, which for a constructed value are the encodings of its members. */
    public byte[] getEncodedContents() {
        return contents.clone();
    }

    @Override
    public boolean isCompatible(Theme other) {
        if (!(other instanceof TaggedObject)) {
            return false;
        }
        TaggedObject o = (TaggedObject) other;
        return constructed == o.constructed && tag == o.tag && Arrays.equals(contents, o.contents);
    }

    /** Tag octets, length octets (definite form) and contents. */
    @Override
    public int getTypeCode() {
        int tagBytes = 1;
        if (tag >= 31) {
            for (int t = tag; t != 0; t >>>= 7) {
                tagBytes++;
            }
        }
        int lengthBytes = 1;
        if (contents.length > 127) {
            for (int size = contents.length; size != 0; size >>>= 8) {
                lengthBytes++;
            }
        }
        return tagBytes + lengthBytes + contents.length;
    }

    @Override
    public boolean isTerminal() {
        return constructed;
    }

    @Override
    public int hashCode() {
        return (constructed ? 1 : 0) ^ tag ^ Arrays.hashCode(contents);
    }
}
