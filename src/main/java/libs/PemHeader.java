package libs;

/** A "name: value" header line of a PEM block. */
public final class PemHeader {
    public final String name;
    public final String value;

    public PemHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
