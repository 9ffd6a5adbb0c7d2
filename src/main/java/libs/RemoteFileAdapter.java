/*
 * Presents a FileSystemSession as the root of a FileNode tree. It reports an existing, open,
 * writable, non-directory entry with an empty path and size 0, takes its name from the session and
 * its mode from the session's volume. Children are listed, looked up and created through the
 * session's nodes, and each child it returns gets an empty parentPath and a fullPath of slash plus
 * name. write, truncate, seek, rename and the other mutating calls do nothing.
 */
package libs;

import java.nio.ByteBuffer;

public final class RemoteFileAdapter implements FileNode {
    public final FileSystemSession fileSystem;

    public RemoteFileAdapter(FileSystemSession fs) {
        this.fileSystem = fs;
    }

    @Override
    public java.lang.String getName() {
        return fileSystem.getName();
    }

    @Override
    public java.lang.String getPath() {
        return "";
    }

    @Override
    public int getMode() {
        return fileSystem.volume.getMode();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public long size() {
        return 0L;
    }

    @Override
    public java.util.List listChildren() {
        // Children come from listNodes on the session's nodes, rooted at "/".
        return FileSystemSession.listNodes(fileSystem.nodes, "/");
    }

    @Override
    public void write(ByteBuffer data, long offset) {
    }

    @Override
    public void truncate(long size) {
    }

    @Override
    public void addChild(FileNode child) {

    }

    @Override
    public void flush() {

    }

    @Override
    public void transferTo(long offset, ByteBuffer dest, long length, int option) {

    }

    @Override
    public void close() {

    }

    @Override
    public void seek(long position) {

    }

    @Override
    public long getPosition() {
        return 0L;
    }

    @Override
    public FileNode getChild(java.lang.String name) {
        FileNode result;
        // Lookup and path assignment both happen under FileSystemFactory.LOCK, so no other holder
        // of that lock sees the node with its paths half set. For example, the name "a" gives
        // fullPath "/a".
        synchronized (FileSystemFactory.LOCK) {
            RemoteFileNode node = fileSystem.nodes.getNode(name);
            node.parentPath = "";
            node.fullPath = StringUtils.concat("/", name);
            result = node;
        }
        return result;
    }

    @Override
    public FileNode createChild(java.lang.String name) {
        FileNode result;
        synchronized (FileSystemFactory.LOCK) {
            // Works the same as getChild, except that createNode makes the node first.
            RemoteFileNode node = fileSystem.nodes.createNode(name);
            node.parentPath = "";
            node.fullPath = StringUtils.concat("/", name);
            result = node;
        }
        return result;
    }

    @Override
    public void rename(java.lang.String newPath) {
    }
}
