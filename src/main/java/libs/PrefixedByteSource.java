/*
 * Holds a Marker3 source together with a private copy of a byte range.
 */
package libs;

public final class PrefixedByteSource implements Marker3 {
   public final byte[] data;
   public final Marker3 source;


   public PrefixedByteSource(Marker3 source, byte[] bytes, int offset, int length) {
      // Copying means later changes to the caller's array don't reach data; a range outside bytes
      // throws IndexOutOfBoundsException.
      byte[] copy = new byte[length];
      this.data = copy;
      this.source = source;
      byte[] data = this.data;
      java.lang.System.arraycopy(bytes, offset, data, 0, length);
   }

   public PrefixedByteSource(Marker3 source, byte[] bytes) {
      this(source, bytes, 0, bytes.length);
   }
}
