package libs;

/**
 * Object identifiers built once when the interface initializes. Each initializer keeps only the
 * last identifier it builds, and flag is always true.
 */
public interface ObjectIds2 {
    ObjectIdentifier oidA = new ObjectIdentifier("1.2.410.200004.1.4");
    ObjectIdentifier oidB = new ObjectIdentifier("1.2.410.200004.1.7");
    ObjectIdentifier oidC = initOidC();

    static ObjectIdentifier initOidC() {
        new ObjectIdentifier("1.2.410.200004.1.15");
        return new ObjectIdentifier("1.2.410.200004.7.1.1.1");
    }

    boolean flag = initFlag();

    static boolean initFlag() {
        new ObjectIdentifier("1.2.840.113549.1.9.16.0.24");
        return true;
    }
}
