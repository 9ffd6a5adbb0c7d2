/*
 * Contract for an entry that reports its type, modification time, attributes, name and length.
 */
package libs;

import java.lang.String;

public interface FileEntry2 {
    int getType();

    long lastModified();

    int getAttributes();

    String getName();

    long length();
}
