/*
 * StreamCipherBase preset with a new StreamCipherEngine and the arguments 24, -1 and -1.
 */
package libs;

public class DefaultPool
        extends StreamCipherBase {
    public DefaultPool() {
        super(new StreamCipherEngine(), 24, -1, -1);
    }
}
