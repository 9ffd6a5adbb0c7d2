package libs;

public class StreamCipherProvider2 extends CipherBase2 {
  public StreamCipherProvider2() {
    // The cast only succeeds if BufferedStream is a BlockCipherMode.
    super((BlockCipherMode) new BufferedStream(new BlockEngine()));
  }
}
