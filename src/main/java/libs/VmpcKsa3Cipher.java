/*
 * VMPC-KSA3 key setup: it starts from the identity byte permutation and runs three 768-step swap
 * passes, mixed first with the key, then the iv, then the key again.
 */
package libs;

public final class VmpcKsa3Cipher extends VmpcCipherBase {
  @Override
  public final String getAlgorithmName() {
    return "VMPC-KSA3";
  }

  @Override
  public final void init(byte[] key, byte[] iv) {
    super.state = 0;
    super.permutation = new byte[256];

    for(int i = 0; i < 256; ++i) {
      super.permutation[i] = (byte)i;
    }

    // Each step swaps two slots, so the array stays a permutation; & 255 maps the possibly
    // negative byte sum into 0..255, so -1 + 2 + 0 gives index 1.
    for(int round = 0; round < 768; ++round) {
      byte[] perm = super.permutation;
      byte s = super.state;
      byte current = perm[round & 255];
      // An empty key or iv makes this modulo throw ArithmeticException.
      byte next = perm[(current + s + key[round % key.length]) & 255];
      super.state = next;
      byte swapped = perm[next & 255];
      perm[round & 255] = swapped;
      perm[next & 255] = current;
    }

    for(int round = 0; round < 768; ++round) {
      byte[] perm = super.permutation;
      byte s = super.state;
      byte current = perm[round & 255];
      byte next = perm[(s + current + iv[round % iv.length]) & 255];
      super.state = next;
      perm[round & 255] = perm[next & 255];
      perm[next & 255] = current;
    }

    for(int round = 0; round < 768; ++round) {
      byte[] perm = super.permutation;
      byte s = super.state;
      byte current = perm[round & 255];
      byte next = perm[(s + current + key[round % key.length]) & 255];
      super.state = next;
      perm[round & 255] = perm[next & 255];
      perm[next & 255] = current;
    }

    super.counter = 0;
  }
}
