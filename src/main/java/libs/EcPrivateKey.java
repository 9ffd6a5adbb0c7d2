/*
 * PrivateKey that is also a ResultSource and exposes a BigInteger through getD.
 */
package libs;

import java.math.BigInteger;
import java.security.PrivateKey;

public interface EcPrivateKey extends ResultSource, PrivateKey {
    BigInteger getD();
}
