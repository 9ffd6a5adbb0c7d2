package libs;

import java.io.IOException;

/** An SSH public-key authentication provider: whether a client key is authorized on a connection. */
public interface PublicKeyProvider extends Marker14 {
    boolean matches(SshPublicKey key, Predicate3 connection) throws IOException;
}
