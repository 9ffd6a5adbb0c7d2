/*
 * Exposes the files on a USB volume, named by sourceId, through the NetFileSystem operations. Each
 * operation opens a path with UsbHelper.open, which yields a node and a volume handle. rename,
 * move, createFolder and deleteEntry work on that node. In a finally block they then return the
 * handle to UsbHelper.handlePool under its lock, so the handle goes back even when the node call
 * throws. Nodes are turned into FileEntry7 objects by toEntry and registered through attach. Space
 * figures come from the partition driver in UsbHelper.partitions, and the streams wrap UsbHelper's
 * readers and writers.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

public final class UsbExplorer extends NetFileSystem {
  public final String sourceId;
  
  public UsbExplorer(String sourceId) {
    this.sourceId = sourceId;
  }
  
  /**
   * With directory set, this first walks the children through listEntries using a
   * ProgressUpdateAction. With childrenOnly set it stops there and returns false. Otherwise it
   * calls close on the node for path itself and returns true.
   */
  public final boolean deleteEntry(ProgressListener listener, String path, boolean directory, boolean childrenOnly) {
    if (directory)
      listEntries(path, new ProgressUpdateAction(this, path, childrenOnly, listener)); 
    if (childrenOnly)
      return false; 
    ErrorReporter2 opened = UsbHelper.open(this.sourceId, path);
    try {
      ((FileNode)opened.node).close();
    } finally {
      // The pool is locked because every operation in this class shares it.
      synchronized (UsbHelper.handlePool) {
        UsbHelper.handlePool.add((ArchiveHandle)opened.handle);
      } 
    } 
    return true;
  }
  
  /**
   * Applies newName on the device, then returns an attached clone of the entry whose path is the
   * old parent path joined with newName.
   */
  @Override
  public final FileEntry7 rename(FileEntry7 entry, String newName) {
    ErrorReporter2 opened = UsbHelper.open(this.sourceId, entry.path);
    try {
      ((FileNode)opened.node).rename(newName);
    } finally {
      synchronized (UsbHelper.handlePool) {
        UsbHelper.handlePool.add((ArchiveHandle)opened.handle);
      } 
    } 
    FileEntry7 renamed = entry.clone();
    renamed.setPath(StringUtils2.joinPath(entry.getParentPath(), newName), this);
    return attach(renamed);
  }
  
  @Override
  public final String getLocalPath(FileEntry7 entry) {
    return entry.path;
  }
  
  /**
   * The offset argument is not used; only length and path are passed on.
   */
  @Override
  public final OutputStream openOutput(long offset, long length, String path) {
    return openOutputStream(length, path);
  }
  
  /**
   * Reports capacity as the total and capacity minus free space as the used amount, so capacity
   * 1000 with 300 free gives SpaceInfo(1000, 700). A missing partition, a missing driver or a
   * failing query falls back to zeros, and any other error is logged and also gives zeros.
   */
  @Override
  public final SpaceInfo getSpaceInfo(String path, boolean force) {
    try {
      FsPartition fsPartition = (FsPartition)UsbHelper.partitions.get(this.sourceId);
      long[] space = null;
      if (fsPartition != null) {
        ArchiveHandle archiveHandle = fsPartition.fsDriver;
        if (archiveHandle != null) {
          try {
            space = new long[] { archiveHandle.getCapacity(), archiveHandle.getFreeSpace() };
          } catch (Throwable ignored) {}
        } 
      } 
      if (space == null)
        space = new long[] { 0L, 0L }; 
      return new SpaceInfo(space[0], space[0] - space[1]);
    } catch (Throwable throwable) {
      AppLogger.errorTagged("UsbExplorer", StringUtils2.stackTrace(throwable));
      return new SpaceInfo(0L, 0L);
    } 
  }
  
  @Override
  public final boolean isWritable(boolean force) {
    return true;
  }
  
  /**
   * Converts a node into an entry. A null node gives null, and any exception is logged and also
   * yields null.
   */
  public final FileEntry7 toEntry(FileNode fileNode) {
    if (fileNode == null)
      return null; 
    try {
      String parentPath = fileNode.getPath();
      // Concatenating with "" turns a null name into the text "null", so the startsWith check
      // below cannot throw.
      String name = "" + fileNode.getName();
      boolean directory = fileNode.exists();
      // Names starting with $ are among those marked hidden.
      boolean hidden = fileNode.isDirectory() || name.startsWith("$") || fileNode.isReadOnly();
      boolean open = fileNode.isOpen();
      long modified = fileNode.size();
      long size = directory ? 0L : fileNode.getPosition();
      // The path is built by joining sourceId, the node's path and the name, in that order.
      FileEntry7 fileEntry7 = FileEntry7.create(StringUtils2.joinPath(StringUtils2.joinPath(this.sourceId, parentPath), name), "", this, directory);
      fileEntry7.hidden = hidden;
      fileEntry7.readable = true;
      fileEntry7.open = open;
      // special stays true only if it was already set and the path also passes isSpecialPath.
      fileEntry7.special = fileEntry7.special && isSpecialPath(fileEntry7.path);
      fileEntry7.setModified(modified);
      if (!fileEntry7.isDirectory())
        fileEntry7.size = size; 
      return fileEntry7;
    } catch (Exception exception) {
      AppLogger.errorTagged("UsbExplorer", StringUtils2.stackTrace(exception));
      return null;
    } 
  }
  
  /**
   * Opens the source at offset, tells the listener the offset and the stream's size, and copies
   * the data to the device. It then reopens the node to build the result; if that reopen fails,
   * the node stays null and toEntry returns null. The source stream is closed in the finally block
   * even when copying throws.
   */
  @Override
  public final FileEntry7 upload(ContentSource source, long offset, String path, ProgressListener listener, Properties properties, boolean replace) {
    BoundedStream boundedStream = null;
    FileNode fileNode = null;
    try {
      boundedStream = source.open(offset);
      if (listener != null)
        listener.onProgressOffset(offset, boundedStream.offset); 
      int bufferSize = UsbHelper.bufferSize;
      // Passes the negation of replace as the flag, and the stream's size (kept in its offset
      // field) as the length the file will reach; writing starts at the file's beginning.
      IoUtils3.copyStream(boundedStream.input, UsbHelper.createOutputStream(this.sourceId, path, !replace, bufferSize, boundedStream.offset), offset, boundedStream.offset, bufferSize, listener, true);
      try {
        fileNode = (FileNode)UsbHelper.open(this.sourceId, path).node;
      } catch (Throwable ignored) {}
      FileEntry7 fileEntry7 = toEntry(fileNode);
      if (properties != null) {
        String modified = properties.getProperty("modified");
        if (modified != null)
          setLastModified(fileEntry7, AppUtils4.parseLongOr(0L, "" + modified), false, false); 
      } 
      return attach(fileEntry7);
    } finally {
      IoUtils.closeQuietly(boundedStream);
    } 
  }
  
  /**
   * Any failure while opening is swallowed, so a missing path gives null rather than an exception.
   */
  @Override
  public final FileEntry7 getEntry(String path) {
    FileNode fileNode = null;
    try {
      fileNode = (FileNode)UsbHelper.open(this.sourceId, path).node;
    } catch (Throwable ignored) {}
    if (fileNode != null)
      return toEntry(fileNode); 
    return null;
  }
  
  @Override
  public final boolean isReadOnly(boolean force) {
    return false;
  }
  
  /**
   * Calls addChild on the source node, passing the node of the target's parent directory; for
   * example, target /x/y/f.txt opens /x/y. It then returns an attached clone of the entry carrying
   * targetPath.
   */
  @Override
  public final FileEntry7 move(FileEntry7 entry, String targetPath, ProgressListener listener) throws IOException {
    String targetParent = StringUtils2.getParentPath(targetPath);
    ErrorReporter2 opened = UsbHelper.open(this.sourceId, entry.path);
    try {
      ((FileNode)opened.node).addChild((FileNode)UsbHelper.open(this.sourceId, targetParent).node);
    } finally {
      synchronized (UsbHelper.handlePool) {
        UsbHelper.handlePool.add((ArchiveHandle)opened.handle);
      } 
    } 
    FileEntry7 moved = entry.clone();
    moved.setPath(targetPath, this);
    return attach(moved);
  }
  
  /**
   * Lists the children of path, skips nodes that report read-only, and attaches each converted
   * entry. It returns the first entry the probe accepts, or returns null once all children are
   * seen or the thread is interrupted.
   */
  @Override
  public final FileEntry7 listEntries(String path, TypeProbe typeProbe) {
    Thread thread = Thread.currentThread();
    List<FileNode> children = (List<FileNode>)((FileNode)UsbHelper.open(this.sourceId, path).node).listChildren();
    for (FileNode fileNode : children) {
      if (thread.isInterrupted())
        break; 
      if (fileNode.isReadOnly())
        continue; 
      FileEntry7 fileEntry7 = toEntry(fileNode);
      if (typeProbe.isVpType(attach(fileEntry7)))
        return fileEntry7; 
    } 
    return null;
  }
  
  /**
   * Releases the device for this sourceId and refreshes the app's volume registry; force is not
   * used.
   */
  @Override
  public final void disconnect(boolean force) {
    UsbHelper.release(this.sourceId);
    AppImpl.volumeRegistry.refresh();
  }
  
  @Override
  public final String resolvePath(String path) {
    return path;
  }
  
  @Override
  public final boolean setLastModified(FileEntry7 entry, long time, boolean force, boolean silent) {
    try {
      // Needs a positive time plus either force or the "keep last modified" setting; otherwise
      // nothing is written and false is returned.
      if (time > 0L && (force || AppImpl.storage.isKeepLastModified())) {
        UsbHelper.setLastModified(time, this.sourceId, entry.path);
        entry.setModified(time);
        return true;
      } 
      // The entry's time changes only after the device write returns. A failure is logged and
      // reported as false.
      return false;
    } catch (Throwable throwable) {
      AppLogger.errorTagged("UsbExplorer", StringUtils2.errorMessage(throwable));
      return false;
    } 
  }
  
  /**
   * For a link, reading opens the link target instead of the entry's own path. The counting
   * wrapper is seeded with the node's getPosition value. Any error is logged and gives null.
   */
  @Override
  public final InputStream openInputStream(int bufferSize, long offset, FileEntry7 entry) {
    try {
      String path = entry.path;
      String target = entry.isLink() ? entry.linkTarget : path;
      ErrorReporter2 opened = UsbHelper.open(this.sourceId, target);
      CountingInputStream countingInputStream = new CountingInputStream(new BufferedInput(new UsbFileInputStream((FileNode)opened.node, (ArchiveHandle)opened.handle, UsbHelper.bufferSize), bufferSize), ((FileNode)opened.node).getPosition(), null, 0L);
      // A positive offset is reached by reading and discarding bytes, so an offset of 4096 skips
      // the first 4096 bytes.
      if (offset > 0L)
        IoUtils3.skipFully(countingInputStream, offset); 
      return countingInputStream;
    } catch (Throwable throwable) {
      AppLogger.errorTagged("UsbExplorer", StringUtils2.stackTrace(throwable));
      return null;
    } 
  }
  
  /**
   * Negative lengths are clamped to 0. The flag passed on is true only for a positive length, so
   * -5 and 0 both give false and 100 gives true. Any error is logged and returns null.
   */
  @Override
  public final OutputStream openOutputStream(long length, String path) {
    try {
      long max = Math.max(0L, length);
      int bufferSize = UsbHelper.bufferSize;
      return UsbHelper.createOutputStream(this.sourceId, path, (max > 0L), bufferSize, 0L);
    } catch (Throwable throwable) {
      AppLogger.errorTagged("UsbExplorer", StringUtils2.stackTrace(throwable));
      return null;
    } 
  }
  
  /**
   * Each call builds a new map whose only entry is limited=yes.
   */
  @Override
  public final LinkedHashMap getDefaults() {
    LinkedHashMap<Object, Object> linkedHashMap = new LinkedHashMap<>();
    linkedHashMap.put("limited", "yes");
    return linkedHashMap;
  }
  
  @Override
  public final int getBufferSize() {
    return UsbHelper.bufferSize;
  }
  
  @Override
  public final boolean isConnected() {
    return true;
  }
  
  /**
   * Splits path into a parent path and a name, then creates the child under the parent's node. The
   * handle returns to the pool even if creation throws, and a null child gives null without
   * calling the listener.
   */
  @Override
  public final FileEntry7 createFolder(String path, ProgressListener listener, int flags) {
    String parentPath = StringUtils2.getParentPath(path);
    String name = StringUtils2.getFileName(path, false, false);
    ErrorReporter2 opened = UsbHelper.open(this.sourceId, parentPath);
    FileNode fileNode;
    try {
      fileNode = ((FileNode)opened.node).createChild(name);
    } finally {
      synchronized (UsbHelper.handlePool) {
        UsbHelper.handlePool.add((ArchiveHandle)opened.handle);
      } 
    } 
    if (fileNode != null) {
      FileEntry7 fileEntry7 = toEntry(fileNode);
      // The listener is told only when an entry was built, but the result is still passed to
      // attach.
      if (fileEntry7 != null && listener != null) {
        listener.onProgressPath(fileEntry7.path, true);
        listener.onProgressFi(fileEntry7);
      } 
      return attach(fileEntry7);
    } 
    return null;
  }
  
  /**
   * Passes the entry's path and its isDirectory flag through to deleteEntry.
   */
  @Override
  public final boolean delete(FileEntry7 entry, int flags, ProgressListener listener, boolean childrenOnly) {
    return deleteEntry(listener, entry.path, entry.isDirectory(), childrenOnly);
  }
}
