package libs;

/** The RC4 stream cipher, which NTLM uses to carry the exported session key. */
public final class Arc4 {
    public final byte kind;
    private final int[] state = new int[256];
    private int i;
    private int j;

    public Arc4(byte kind, byte[] key) {
        this.kind = kind;
        for (int n = 0; n < 256; n++) {
            this.state[n] = n;
        }
        for (int n = 0, k = 0; n < 256; n++) {
            k = (k + this.state[n] + (key[n % key.length] & 0xFF)) & 0xFF;
            int t = this.state[n];
            this.state[n] = this.state[k];
            this.state[k] = t;
        }
    }

    /** Encrypts or decrypts the first length bytes of in into out. */
    public void process(byte[] in, int length, byte[] out) {
        for (int n = 0; n < length; n++) {
            this.i = (this.i + 1) & 0xFF;
            this.j = (this.j + this.state[this.i]) & 0xFF;
            int t = this.state[this.i];
            this.state[this.i] = this.state[this.j];
            this.state[this.j] = t;
            out[n] = (byte) (in[n] ^ this.state[(this.state[this.i] + this.state[this.j]) & 0xFF]);
        }
    }
}
