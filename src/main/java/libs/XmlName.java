package libs;

/**
 * The namespace URI and local name of an XML element or attribute, as the SAX parser reports it.
 */
public final class XmlName {
    public final String uri;
    public final String localName;

    public XmlName(String uri, String localName) {
        this.uri = uri == null ? "" : uri;
        this.localName = localName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof XmlName && uri.equals(((XmlName) o).uri) && localName.equals(((XmlName) o).localName);
    }

    @Override
    public int hashCode() {
        return uri.hashCode() * 31 + localName.hashCode();
    }

    @Override
    public String toString() {
        return uri.length() == 0 ? localName : "{" + uri + "}" + localName;
    }
}
