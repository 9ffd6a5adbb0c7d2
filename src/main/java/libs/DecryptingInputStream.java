/*
 * Reads plaintext from the wrapped stream and hands back transformed blocks. When uniqueIV is set,
 * 8 random header bytes come first. After that, each chunk gets MAC and random bytes in front of
 * its payload and goes through the cipher helpers in encrypt mode. All work happens in read(),
 * which refills the decrypted buffer one chunk at a time and recurses to return a single byte;
 * reading into an array loops over it. mark and reset save and restore chunkIndex, the buffer, its
 * position and the eof and header flags, and depend on the wrapped stream's own mark.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public final class DecryptingInputStream extends CallbackInputStream {

  public final EncFsConfig config;
  public final EncfsConfig params;
  public final byte[] chunk;
  public final int blockSize;
  public final int nonceLength;
  public final int saltLength;
  public final SecureRandom random = new SecureRandom();

  public int chunkIndex;
  public byte[] nonce;
  public byte[] decrypted;
  public int decryptedPos;
  public byte[] encryptedNonce;

  public int markChunkIndex;
  public byte[] markDecrypted;
  public int markDecryptedPos;

  public boolean markEof;
  public boolean eof;
  public boolean headerPending = true;
  public boolean markHeaderPending;

  public DecryptingInputStream(EncFsConfig config, InputStream in,
                               java.lang.String password) throws IOException {
    super(in);
    this.config = config;
    params = config.config;
    int chunkSize = params.blockSize;
    nonceLength = params.blockMACBytes;
    saltLength = params.blockMACRandBytes;
    // blockSize counts the MAC and random bytes placed before each chunk's payload, not a cipher
    // block; with a 1024-byte chunkSize, 8 MAC bytes and no random bytes, each chunk carries 1016
    // plaintext bytes.
    blockSize = nonceLength + saltLength;
    if (params.uniqueIV) {
      // With externalIVChaining the salt comes from the password; otherwise a fresh 8-byte array
      // is used.
      byte[] salt = params.externalIVChaining ? EncFsCrypto.deriveSalt(config, password)
        : new byte[8];
      nonce = new byte[8];
      // The random nonce is handed out as the stream's header, while its encrypted form seeds
      // every chunk's IV.
      random.nextBytes(nonce);
      try {
        encryptedNonce = EncFsCrypto.encryptNonce(config, salt,
          java.util.Arrays.copyOf(nonce, 8));
      } catch (InvalidAlgorithmParameterException e) {
        ErrorThrower.throwRuntime(e);
      } catch (IllegalBlockSizeException e) {
        throw new IOException(e);
      } catch (BadPaddingException e) {
        throw new IOException(e);
      }
    } else {
      encryptedNonce = new byte[8];
    }
    // Prepare both ciphers with the file IV
    Cipher newCipher = AesCipherCache.getCipher();
    try {
      IoUtils.initCipher(config, Cipher.ENCRYPT_MODE, newCipher, encryptedNonce);
    } catch (InvalidAlgorithmParameterException e) {
      throw new IOException(e);
    }
    newCipher = CipherHelper.getCipher();
    try {
      IoUtils.initCipher(config, Cipher.ENCRYPT_MODE, newCipher, encryptedNonce);
    } catch (InvalidAlgorithmParameterException e) {
      throw new IOException(e);
    }
    // One buffer is reused for every chunk, so a block that still points at it changes on the next
    // fill.
    chunk = new byte[chunkSize];
  }

  @Override
  public int available() {
    return 0;
  }

  @Override
  public void close() {
    IoUtils.closeQuietly(stream);
  }

  @Override
  public synchronized void mark(final int readlimit) {
    // Without mark support on the wrapped stream, mark does nothing and a later reset throws.
    if (!stream.markSupported()) {
      return;
    }
    int bytesPerChunk = chunk.length - blockSize;
    int remainRead = decrypted == null ? 0 : decrypted.length - decryptedPos;
    int remainToRead = Math.max(0, readlimit - remainRead);
    int readChunks = (remainToRead + chunk.length - 1) / chunk.length;
    // Example: chunk length 1024 and blockSize 8 give 1016 bytes per chunk; readlimit 3000 with
    // 100 bytes still buffered leaves 2900, which rounds up to 3 chunks, so readAhead is 3 * 1016
    // + 1016 + 1024 = 5088.
    int readAhead = readChunks * bytesPerChunk + bytesPerChunk + 1024;
    stream.mark(readAhead);
    markChunkIndex = chunkIndex;
    markDecryptedPos = decryptedPos;
    markEof = eof;
    markHeaderPending = headerPending;
    if (decrypted != null) {
      // The buffered block may be the chunk buffer itself, so it is copied before the next fill
      // overwrites it.
      markDecrypted = new byte[decrypted.length];
      java.lang.System.arraycopy(decrypted, 0, markDecrypted, 0, decrypted.length);
    } else {
      markDecrypted = null;
    }
  }

  @Override
  public boolean markSupported() {
    return stream.markSupported();
  }

  @Override
  public int read() throws IOException {
    // After end of input, only bytes still in the buffer are returned.
    if (eof) {
      if (decrypted == null || decryptedPos == decrypted.length) {
        return -1;
      }
      return (decrypted[decryptedPos++] & 0xff);
    }
    if (decrypted != null && decryptedPos < decrypted.length) {
      return (decrypted[decryptedPos++] & 0xff);
    }
    // The random file header is returned before the first block
    if (headerPending && params.uniqueIV) {
      headerPending = false;
      decrypted = nonce;
      return read();
    }
    decryptedPos = 0;
    decrypted = null;
    int bytesPerChunk = chunk.length - blockSize;

    // Payload lands at offset blockSize, which leaves room for the MAC and salt bytes in front.
    // filled == -1 means nothing more was read.
    int read = stream.read(chunk, blockSize, bytesPerChunk);
    int filled = StreamUtils.readFully(stream, chunk, read, blockSize, bytesPerChunk);
    if (filled != -1) {
      byte[] block = chunk;
      int end = filled + blockSize;
      if (blockSize > 0) {
        if (saltLength > 0) {
          byte[] salt = new byte[saltLength];
          random.nextBytes(salt);
          java.lang.System.arraycopy(salt, 0, block, nonceLength, saltLength);
        }
        // The MAC covers the random bytes and the payload, everything after the MAC slot up to
        // end.
        byte[] mac = CipherHelper.mac64Bytes(config.mac, block, nonceLength, end - nonceLength);
        // MAC bytes are stored in reverse order in front of the block
        for (int i = 0; i < nonceLength; i++) {
          block[i] = mac[7 - i];
        }
      }
      try {
        // A full chunk takes the AES path. A shorter final chunk is stream coded
        // with its length end.
        if (end != block.length) {
          // Each chunk's IV is encryptedNonce read as a long XOR chunkIndex; for example, chunk 3
          // flips the two lowest bits.
          long macNonce = ByteBuffer.wrap(encryptedNonce).getLong() ^ chunkIndex;
          byte[] nonce = ByteBuffer.allocate(8).putLong(macNonce).array();
          // The output is cut to end so a short final chunk is not returned at full chunk length.
          CipherHelper.streamCode(config, true, block, 0, end, macNonce); block = java.util.Arrays.copyOf(block, end);
        } else if (params.allowHoles) {
          // A block of zeros is passed through unchanged
          boolean toBeEncrypted = false;
          // The scan includes the MAC bytes already written at the front; if every byte is zero
          // the block stays the chunk buffer itself.
          for (byte chunkChar : block) {
            if (chunkChar != 0) {
              toBeEncrypted = true;
              break;
            }
          }
          if (toBeEncrypted) {
            long macNonce = ByteBuffer.wrap(encryptedNonce).getLong() ^ chunkIndex;
            byte[] nonce = ByteBuffer.allocate(8).putLong(macNonce).array();
            block = AesCipherCache.crypt(config, nonce, block, Cipher.ENCRYPT_MODE);
          }
        } else {
          long macNonce = ByteBuffer.wrap(encryptedNonce).getLong() ^ chunkIndex;
          byte[] nonce = ByteBuffer.allocate(8).putLong(macNonce).array();
          block = AesCipherCache.crypt(config, nonce, block, Cipher.ENCRYPT_MODE);
        }
      } catch (Exception e) {
        // Any cipher failure surfaces as an IOException carrying only the message text.
        throw new IOException(e.toString());
      } finally {
        // The index advances even when the cipher throws, so the next chunk still gets its own IV.
        ++chunkIndex;
      }
      decrypted = block;
      // Only a full chunk keeps the stream open; a short fill falls through to set eof, and its
      // bytes are then drained by the eof branch.
      if (filled + blockSize == chunk.length) {
        return read();
      }
    }
    eof = true;
    return read();
  }

  @Override
  public synchronized void reset() throws IOException {
    if (!stream.markSupported()) {
      throw new IOException("Mark not supported");
    }
    stream.reset();
    chunkIndex = markChunkIndex;
    decryptedPos = markDecryptedPos;
    eof = markEof;
    headerPending = markHeaderPending;
    if (markDecrypted != null) {
      // The saved block is copied again so repeated resets to the same mark see the same bytes.
      decrypted = new byte[markDecrypted.length];
      java.lang.System.arraycopy(markDecrypted, 0, decrypted, 0, markDecrypted.length);
    } else {
      decrypted = null;
    }
  }

  @Override
  public int read(byte[] buffer, int off, int len) throws IOException {
    if (stream != null) {
      int count = 0;
      // Bytes come one at a time from read(); -1 is returned only when nothing was read, otherwise
      // the partial count.
      while (count < len) {
        int oneByte = read();
        if (oneByte != -1) {
          buffer[off + count++] = (byte) oneByte;
        } else {
          return count == 0 ? -1 : count;
        }
      }
      return count;
    }
    ErrorThrower.throwIllegalArgumentMessage("Underlying input stream is null");
    return 0;
  }
}
