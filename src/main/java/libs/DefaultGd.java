/*
 * A BaseList built on a new DefaultConfig2 with 0 as its second argument.
 */
package libs;

public class DefaultGd extends BaseList {
    public DefaultGd() {
        super(new DefaultConfig2(), 0);
    }
}
