/*
 * Base for one SSH user-authentication method: it stores the method name, builds the common
 * USERAUTH_REQUEST start from the shared context, and rejects any packet a subclass does not
 * handle.
 */
package libs;

public abstract class Kappa implements NodeVisitor {
    public CipherSpec context;
    public final java.lang.String methodName;
    public Logger2 logger = new Logger2(getClass().getSimpleName());

    public Kappa(java.lang.String name) {
        this.methodName = name;
    }

    public abstract boolean isComplete();

    @Override
    public void handle(PacketType cmd, ByteBuf buf) throws LibraryException2 {
        throw new LibraryException2("Unknown packet received during " + this.methodName + " auth: " + cmd);
    }

    /**
     * Writes username, service name and method name in that order; context must be set first, and
     * subclasses append their method's fields after these.
     */
    public ByteBuf buildAuthRequest() throws LibraryException2 {
        ByteBuf buf = new ByteBuf(PacketType.USERAUTH_REQUEST);
        buf.putString((java.lang.String) this.context.username, Charsets2.DEFAULT);
        byte[] serviceNameBytes = ((Four) this.context.service).name.getBytes(Charsets2.DEFAULT);
        buf.putBytes(0, serviceNameBytes.length, serviceNameBytes);
        byte[] methodNameBytes = this.methodName.getBytes(Charsets2.DEFAULT);
        buf.putBytes(0, methodNameBytes.length, methodNameBytes);
        return buf;
    }

    public final Wrapper getUserAtHost() {
        // Joins the context's username and the remote host as user@host.
        return new Wrapper(StringBuilders.concat((java.lang.String) this.context.username, "@", ((Transport) this.context.transport).connection.remote.host));
    }
}
