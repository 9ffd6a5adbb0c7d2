/*
 * Single-method interface that reads into a caller's byte array, addressed by two ints, and
 * returns an int.
 */
package libs;

public interface BlockReader {

    int read (int filePointer, int physicalMemory, byte[] lbaSize);
}
