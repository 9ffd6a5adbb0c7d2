/*
 * HmacSha256 subclass whose no-argument constructor passes 0 to the parent.
 */
package libs;

public class ZeroArgBase extends HmacSha256 {
    public ZeroArgBase() {
        super(0);
    }
}
