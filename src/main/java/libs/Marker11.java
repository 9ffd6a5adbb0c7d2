package libs;

/** The algorithm-specific fields of an OpenPGP public key, written back in packet form. */
public interface Marker11 {
    void encode(DelegatingOutputStream out);
}
