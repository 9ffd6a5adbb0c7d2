/*
 * Preset that hands CipherBase2 a CipherEngine created with argument 0.
 */
package libs;

public class DefaultConfig3 extends CipherBase2 {
    public DefaultConfig3() {
        super(new CipherEngine(0));
    }
}
