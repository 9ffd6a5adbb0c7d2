/*
 * Builds a BaseList from a fresh DefaultListDelegate and the value 0.
 */
package libs;

public class DefaultList extends BaseList {
    public DefaultList() {
        super(new DefaultListDelegate(), 0);
    }
}
