package libs;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads whole ASN.1 values from a stream, each by the reader its tag makes with the decoder: an
 * INTEGER gives a Key, a SEQUENCE an Attr of its values.
 */
public class Asn1InputStream extends FilterInputStream {
    public final TypedHelper decoder;
    private final Asn1Reader reader;

    public Asn1InputStream(TypedHelper decoder, InputStream in) {
        super(in);
        this.decoder = decoder;
        this.reader = new Asn1Reader(in, null);
    }

    public Object readObject() {
        Size tag = TypedHelper.readTag(reader);
        byte[] contents = TypedHelper.readBytes(TypedHelper.readLength(reader), reader);
        return ((Google) tag.createReader(decoder)).decode(tag, contents);
    }
}
