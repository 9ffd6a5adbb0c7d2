/*
 * Exposes an entry's compressed size, attributes and size.
 */
package libs;

public interface FileMetadata {
   long getCompressedSize();

   int getAttributes();

   long getSize();
}
