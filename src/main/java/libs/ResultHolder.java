/*
 * Pairs a fixed XmlElement with a byte array that starts null and can be set later.
 */
package libs;

public final class ResultHolder {
    public final XmlElement source;
    public byte[] data;

    public ResultHolder(XmlElement element) {
        this.source = element;
    }
}
