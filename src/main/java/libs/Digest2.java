/*
 * Contract for a digest that is fed by update and read by getDigest.
 */
package libs;

public interface Digest2 {
  byte[] getDigest();
  int getDigestLength2();
  void reset();
  void update(final byte[] input);
  void update(final byte[] input, final int offset, final int len);
}
