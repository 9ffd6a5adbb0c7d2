package libs;

/**
 * Object identifiers built once when the interface initializes. Each initializer keeps only the
 * last identifier it builds, and flag is always true.
 */
public interface ObjectIds2 {
    App oidA = new App("1.2.410.200004.1.4");
    App oidB = new App("1.2.410.200004.1.7");
    App oidC = initOidC();

    static App initOidC() {
        new App("1.2.410.200004.1.15");
        return new App("1.2.410.200004.7.1.1.1");
    }

    boolean flag = initFlag();

    static boolean initFlag() {
        new App("1.2.840.113549.1.9.16.0.24");
        return true;
    }
}
