package libs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the ASN.1 values of a stream one by one: next() gives each OCTET STRING as a Content
 * (StreamContent) and any other value as it is, null at the end; read() gives all the values left
 * as one vector. Malformed data is thrown as IllegalArgumentException.
 */
public final class Asn1StreamParser {
    public final Asn1Reader reader;

    public Asn1StreamParser(InputStream in) {
        this.reader = new Asn1Reader(in, null);
    }

    private Theme readObject() {
        try {
            return reader.readObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("malformed data: " + e.getMessage(), e);
        }
    }

    public Object next() {
        Theme value = readObject();
        if (value instanceof OctetString) {
            return new StreamContent(new MemoryInputStream(((OctetString) value).data), (byte) 1);
        }
        return value;
    }

    public Init read() {
        Init vector = new Init((byte) 0);
        for (Theme value = readObject(); value != null; value = readObject()) {
            vector.addCore(value);
        }
        return vector;
    }
}
