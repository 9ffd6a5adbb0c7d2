/*
 * Supplies BaseCipher with a new DefaultEngine on each construction.
 */
package libs;

public class DefaultEngineHolder extends BaseCipher {
    public DefaultEngineHolder() {
        super(new DefaultEngine());
    }
}
