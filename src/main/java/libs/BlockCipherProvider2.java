package libs;

public class BlockCipherProvider2 extends CipherBase2 {
  public BlockCipherProvider2() {
    // The cast only succeeds if BufferedStream is a Digest4 (the HMAC over the digest).
    super((Digest4) new BufferedStream(new DefaultSerializer()));
  }
}
