package libs;

/**
 * A certificate field that writes its own DER value (Writable) under a name, as the public key
 * field does.
 */
public interface EncodableField extends Writable {
    String getName();
}
