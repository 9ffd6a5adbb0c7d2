/*
 * Holds a major and minor version pair plus a type tag set by whichever of the three constructors
 * built it. The stream constructor reads the pair from little-endian binary data, the no-argument
 * constructor gives -1.-1, and the three-argument one takes all values directly.
 */
package libs;

import java.io.IOException;

public final class Version2 {
    public final byte type;
    public int major;
    public int minor;

    public Version2(DataReader amfDataInputStream) throws IOException {
        this.type = (byte) 3;
        // Three unsigned bytes, a signed byte and two little-endian shorts are read and discarded.
        // The reads must keep this order so that major and minor land on the right offsets.
        amfDataInputStream.readUnsignedByte();
        amfDataInputStream.readUnsignedByte();
        amfDataInputStream.readUnsignedByte();
        amfDataInputStream.readByte();
        amfDataInputStream.readShortLE();
        amfDataInputStream.readShortLE();
        this.major = amfDataInputStream.readIntLE();
        this.minor = amfDataInputStream.readIntLE();
    }

    @Override
    public String toString() {
        // Only type 2 prints "major.minor", and only the three-argument constructor can set it.
        // Types 1 and 3 fall back to Object.toString.
        switch (type) {
            case 2:
                return major + "." + minor;
            default:
                return super.toString();
        }
    }

    public Version2() {
        this.type = (byte) 1;
        this.major = -1;
        this.minor = -1;
    }

    public Version2(int major, int minor, byte type) {
        this.type = type;
        this.major = major;
        this.minor = minor;
    }
}
