/*
 * Reads a sequence of AlgorithmKey entries into a Hashtable keyed by OID and keeps their arrival
 * order in a Vector. getEntry looks entries up in the Hashtable, and toPrimitive walks the Vector
 * to write them back in input order, so the constructor fills both together.
 */
package libs;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AlgorithmIdentifierMap extends Asn1Object {
    public final Hashtable byName = new Hashtable();
    public final Vector order = new Vector();

    /**
     * Returns an existing instance unchanged and returns null for null; anything else is read as a
     * sequence through Param.getInstance and parsed.
     */
    public static AlgorithmIdentifierMap getInstance(Asn1Encodable obj) {
        if (obj instanceof AlgorithmIdentifierMap) {
            return (AlgorithmIdentifierMap) obj;
        }
        return obj != null ? new AlgorithmIdentifierMap(Param.getInstance(obj)) : null;
    }

    public AlgorithmIdentifierMap(Param seq) {
        Enumeration e = seq.getObjects();
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            AlgorithmKey entry = obj instanceof AlgorithmKey ? (AlgorithmKey) obj : (obj != null ? new AlgorithmKey(Param.getInstance(obj)) : null);
            byName.put(entry.oid, entry);
            order.addElement(entry.oid);
        }
    }

    @Override
    public Theme toPrimitive() {
        // Entries are taken by walking order rather than byName, since Hashtable enumeration order
        // is unspecified.
        Init v = new Init((byte) 0);
        Enumeration e = order.elements();
        while (e.hasMoreElements()) {
            Asn1ObjectIdentifier name = (Asn1ObjectIdentifier) e.nextElement();
            AlgorithmKey entry = (AlgorithmKey) byName.get(name);
            v.addCore(entry);
        }
        return new GroupNode(v);
    }

    public AlgorithmKey getEntry(Asn1ObjectIdentifier oid) {
        return (AlgorithmKey) byName.get(oid);
    }
}
