package libs;

import java.io.IOException;
import java.io.InputStream;

/**
 * An OCTET STRING met while parsing an ASN.1 stream (Asn1StreamParser.next): its contents as a
 * stream, or loaded whole.
 */
public interface Content {
    InputStream openStream();

    /** The loaded OCTET STRING; a read error is thrown unchecked. */
    OctetString getBytes();

    OctetString readBytes() throws IOException;
}
