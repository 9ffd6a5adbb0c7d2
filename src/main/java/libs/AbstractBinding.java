/*
 * Abstract base carrying a DefaultAuth, a ChildList and a name.
 */
package libs;

public abstract class AbstractBinding {
    public DefaultAuth first;
    public ChildList second;

    public abstract String getName();
}
