/*
 * A CipherBase2 constructed around a newly created CipherEngine instance.
 */
package libs;

public class DefaultHandlerHolder extends CipherBase2 {

    public DefaultHandlerHolder() {
        super(new CipherEngine());
    }
}
