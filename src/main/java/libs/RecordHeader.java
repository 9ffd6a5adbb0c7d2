/*
 * Splits an 8-byte record header taken at a given offset into a data offset, an attributes byte
 * and a unique id.
 */
package libs;

public final class RecordHeader {

  public final byte[] uniqueId;
  public final byte[] recordDataOffset;
  public final byte[] recordAttributes;

  public RecordHeader(final int offset, final byte[] data) {
    // Bytes 0 to 3 are the data offset, byte 4 holds the attributes and bytes 5 to 7 hold the id.
    final var bytes = ByteReader.slice(offset, 8, data);
    recordDataOffset = ByteReader.slice(0, 4, bytes);
    recordAttributes = ByteReader.slice(4, 1, bytes);
    uniqueId = ByteReader.slice(5, 3, bytes);
  }

  @Override
  public final java.lang.String toString() {
    // The parts are joined with no separator, and the attributes byte prints as a signed int, so
    // 0xFF shows as -1.
    return new StringBuilder("recordDataOffset > " + ByteReader.format(recordDataOffset))
      .append("recordAttributes > " + ((int) recordAttributes[0]))
      .append("uniqueID > " + ByteReader.formatId(uniqueId))
      .toString();
  }
}
