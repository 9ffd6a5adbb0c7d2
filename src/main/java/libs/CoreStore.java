package libs;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The PKCS#12 bag attributes of a key: one value per attribute OID, kept in the order first set. */
public final class CoreStore implements CoreRegistry {
    public final Hashtable table = new Hashtable();
    public final Vector keyOrder = new Vector();

    @Override
    public Asn1Encodable getCore(Asn1ObjectIdentifier id) {
        return (Asn1Encodable) this.table.get(id);
    }

    @Override
    public void setCore(Asn1ObjectIdentifier id, Asn1Encodable core) {
        if (this.table.containsKey(id)) {
            this.table.put(id, core);
        } else {
            this.table.put(id, core);
            this.keyOrder.addElement(id);
        }
    }

    @Override
    public Enumeration keys() {
        return this.keyOrder.elements();
    }
}
