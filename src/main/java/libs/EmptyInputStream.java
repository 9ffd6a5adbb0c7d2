/*
 * Input stream that holds no data: every single-byte read returns -1.
 */
package libs;

import java.io.InputStream;

/**
 * Empty input stream.
 */
public final class EmptyInputStream extends InputStream {

  static {
    new EmptyInputStream();
  }

  @Override
  public int read() {
    return -1;
  }
}
