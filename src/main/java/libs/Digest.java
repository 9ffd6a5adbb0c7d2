/*
 * Interface declaring size queries, counter and length setters, and update and finish operations
 * over byte arrays.
 */
package libs;

public interface Digest {
  int digestSize();
  void finish(int pos, byte[] buf);
  void setCounter(long n);
  int blockSize();
  void setLength(int length, int pos, byte[] buf);
  void update(byte[] input, int offset, int length);
  int byteLength();
  void update(byte[] input, int offset, byte[] output);
}
