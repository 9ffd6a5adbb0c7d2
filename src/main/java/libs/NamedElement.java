package libs;

/**
 * A flat name/value entry of a DIDL-Lite object, such as dc:title or res, with its own attributes.
 */
public final class NamedElement {
    public final ElementList attributes = new ElementList();
    public String name;
    public String value;

    public NamedElement(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
