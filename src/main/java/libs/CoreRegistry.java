package libs;

import java.util.Enumeration;

/**
 * Stores and looks up one Asn1Encodable per Asn1ObjectIdentifier.
 */
public interface CoreRegistry {
    Asn1Encodable getCore(Asn1ObjectIdentifier id);

    void setCore(Asn1ObjectIdentifier id, Asn1Encodable core);

    Enumeration keys();
}
