/*
 * Buffers input bytes into 4-byte words for a subclass's processBlock, counting every byte.
 * padAndFinish appends a 0x80 byte, zero-pads to a word boundary, then hands the pre-padding bit
 * length to writeLength before finishBlock. reset and copyBaseState clear or copy this shared
 * buffer state.
 */
package libs;

public abstract class DigestBase implements ByteDigest, ChainNode, Digest3 {

  public final byte[] buffer = new byte[4];
  public int bufferPos = 0;
  public long byteCount;

  @Override
  public void reset() {

    byteCount = 0;

    bufferPos = 0;
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = 0;
    }

  }

  @Override
  public final void update(byte aByte) {
    buffer[bufferPos++] = aByte;
    if (bufferPos == buffer.length) {
      processBlock(0, buffer);
      bufferPos = 0;
    }
    byteCount++;
  }

  @Override
  public final void update(byte[] in, int inOff, int len) {
    len = Math.max(0, len);

    int p = 0;
    // fill up a partly filled buffer first
    if (bufferPos != 0) {
      while (p < len) {
        buffer[bufferPos++] = in[p + inOff];
        p++;
        if (bufferPos == buffer.length) {
          processBlock(0, buffer);
          bufferPos = 0;
          break;
        }
      }
    }
    // Masking with ~(length-1) rounds down to whole words, since the length is a power of two;
    // e.g. with bufferPos 3 and len 10, one byte completes the buffer, the words at p 1 and 5 go
    // straight from in, and the last byte is buffered.
    int limit = ((len - p) & ~(buffer.length - 1)) + p;
    for (; p < limit; p += buffer.length) {
      processBlock(inOff + p, in);
    }

    while (p < len) {
      buffer[bufferPos++] = in[p + inOff];
      p++;
    }

    byteCount += len;
  }

  @Override
  public final int getByteLength() {
    return 64;
  }

  public DigestBase(DigestBase other) {
    copyBaseState(other);
  }

  public abstract void processBlock(int offset, byte[] bytes);

  public final void copyBaseState(DigestBase other) {
    byte[] b = other.buffer;
    System.arraycopy(b, 0, buffer, 0, b.length);

    bufferPos = other.bufferPos;
    byteCount = other.byteCount;
  }

  public DigestBase() {
    bufferPos = 0;
  }


  public final void padAndFinish() {
    // Captured before padding, since the pad bytes also increase byteCount.
    long bitLength = (byteCount << 3);
    update((byte)-128);
    while (bufferPos != 0) {
      update((byte)0);
    }

    writeLength(bitLength);
    finishBlock();
  }

  public abstract void writeLength(long bitCount);

  public abstract void finishBlock();

  // The Digest3 names of update, getAlgorithmName and getDigestSize.
  @Override
  public final void write(byte value) {
    update(value);
  }

  @Override
  public final String getAlgorithm() {
    return getAlgorithmName();
  }

  @Override
  public final int getDigestLength() {
    return getDigestSize();
  }

}
