package libs;

public class StreamCipherProvider2 extends CipherBase2 {
  public StreamCipherProvider2() {
    // The cast only succeeds if BufferedStream is a Digest4 (the HMAC over the digest).
    super((Digest4) new BufferedStream(new DefaultSource()));
  }
}
