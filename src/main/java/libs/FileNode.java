/*
 * Node of a file tree. A node is either a directory with named children or an open file with a
 * position, a size and byte-level write, seek, truncate and transfer operations.
 */
package libs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public interface FileNode {
    void addChild(FileNode node) throws IOException;

    FileNode createChild(String name);

    void flush();

    FileNode getChild(String name);

    int getMode();

    String getName();

    long getPosition();

    String getPath();

    long size();

    boolean isDirectory();

    /**
     * Returns a raw List, so the element type is not checked.
     */
    List listChildren();

    boolean isOpen();

    boolean isReadOnly();

    void rename(String newName);

    void seek(long pos) throws IOException;

    void close();

    void truncate(long to);

    void write(ByteBuffer bufs, long offset) throws IOException;

    void transferTo(long position, ByteBuffer dst, long max, int flags) throws IOException;

    boolean exists();
}
