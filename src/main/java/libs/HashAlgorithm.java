package libs;

/** The SMB 3.1.1 preauthentication integrity hash algorithms, by their wire ids. */
public enum HashAlgorithm implements FlagValue {
    SHA_512(0x0001);

    public final int value;

    HashAlgorithm(int value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return this.value;
    }
}
