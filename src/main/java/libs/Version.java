/*
 * Three-part version number, read from four unsigned bytes with the fourth discarded, or given
 * directly.
 */
package libs;

import java.io.IOException;

public final class Version {

    public int major;
    public int minor;
    public int patch;

    public Version(DataReader dataIn) throws IOException {
        major = dataIn.readUnsignedByte();
        minor = dataIn.readUnsignedByte();
        patch = dataIn.readUnsignedByte();
        dataIn.readUnsignedByte();
    }

    /**
     * Arguments come in reverse field order, so new Version(3, 2, 1) means major 1, minor 2, patch
     * 3.
     */
    public Version(int patch, int minor, int major) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;

    }

    /**
     * Leaves all three parts at 0.
     */
    public Version() {
        }
}
