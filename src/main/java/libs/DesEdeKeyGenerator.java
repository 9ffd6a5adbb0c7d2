package libs;

/**
 * Triple-DES key generator: a 24-byte (three-key) or 16-byte (two-key) key with odd parity, none of
 * whose DES keys is weak and whose first two keys differ, so the cipher is never plain DES.
 */
public class DesEdeKeyGenerator extends SecureRandomParams {

    @Override
    public void copyFrom(final SecureRandomParams params) {
        super.copyFrom(params);
        // 112 bits (or 16 bytes) asks for a two-key key; anything else is a three-key key.
        if (this.length != 16 && this.length != 14) {
            this.length = 24;
        } else {
            this.length = 16;
        }
    }

    @Override
    public byte[] generateBytes() {
        byte[] key = new byte[this.length == 16 ? 16 : 24];
        while (true) {
            this.random.nextBytes(key);
            KeyChecks.setOddParity(key);
            boolean weak = false;
            for (int i = 0; i < key.length; i += 8) {
                weak |= KeyChecks.isWeakKey(i, key);
            }
            if (!weak && !sameKeys(key)) {
                return key;
            }
        }
    }

    /** Whether key 1 equals key 2, or (three-key) key 2 equals key 3. */
    private static boolean sameKeys(byte[] key) {
        boolean first = true;
        boolean second = key.length == 24;
        for (int i = 0; i < 8; i++) {
            first &= key[i] == key[i + 8];
            if (key.length == 24) {
                second &= key[i + 8] == key[i + 16];
            }
        }
        return first || second;
    }
}
