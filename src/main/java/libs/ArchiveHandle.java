/*
 * Describes a mounted volume: root node, label, type, sizes, read-only flag, flush.
 */
package libs;

public interface ArchiveHandle {
  int getBlockSize();
  
  FileNode getRoot();
  
  String getLabel();
  
  long getFreeSpace();
  
  String getType();
  
  long getCapacity();
  
  void flush();
  
  boolean isReadOnly();
}
