package libs;

/** Makes a new digest on every call, so its users never share hash state. */
public interface CipherSupplier {
    Digest3 get();
}
