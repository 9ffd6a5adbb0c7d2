package libs;

/** The successful (2xx) property set of a DAV response; value is its PropTuple. */
public final class PropNode {
    public final Object value;

    public PropNode(Object value) {
        this.value = value;
    }
}
