package libs;

/**
 * A named factory of SSH algorithm instances (ciphers, MACs, key exchanges): getName is the name
 * negotiated on the wire, create makes a fresh instance.
 */
public interface MediaSource {
    Object create();

    String getName();
}
