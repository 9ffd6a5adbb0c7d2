package libs;

import java.util.Enumeration;

/**
 * Stores and looks up one Core per Asn1ObjectIdentifier.
 */
public interface CoreRegistry {
    Core getCore(Asn1ObjectIdentifier id);

    void setCore(Asn1ObjectIdentifier id, Core core);

    Enumeration keys();
}
