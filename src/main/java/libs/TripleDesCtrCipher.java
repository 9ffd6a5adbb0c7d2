package libs;

/**
 * Triple DES cipher in CTR mode without padding.
 */
public class TripleDesCtrCipher extends AbstractCipher {

  public TripleDesCtrCipher() {
    // DESede takes a 24-byte key made of three 8-byte DES keys.
    super("DESede/CTR/NoPadding", "DESede", 24, "3des-ctr");
  }
}
