package libs;

/** A key that travels in encoded form, such as a host's public key in a key exchange. */
public interface Entry {
    byte[] getEncoded();
}
