package libs;

/**
 * The shared access point that the HTTP client installs when its class loads; kind and flag are
 * the values it was installed with.
 */
public final class InternalAccess {
    public static InternalAccess instance;

    public final byte kind;
    public final boolean flag;

    public InternalAccess(byte kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }
}
