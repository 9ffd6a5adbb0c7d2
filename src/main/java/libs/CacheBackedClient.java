/*
 * Builds CipherBase2 over a GmacMac, which wraps a CipherEngine created with a new CacheStore and
 * null.
 */
package libs;

public class CacheBackedClient extends CipherBase2 {

    public CacheBackedClient() {
        super(new GmacMac(new CipherEngine(new CacheStore(), null)));
    }
}
