package libs;

import java.util.LinkedHashSet;

/**
 * The "keyboard-interactive" method (RFC 4256) over the password providers: start() asks for
 * the password with one hidden prompt; the auth service checks the answer (INFO_RESPONSE).
 */
public final class KeyboardInteractiveAuth implements AuthListener {
    public final ErrorCodes transport;
    public final AuthenticationProtocol auth;
    public final Predicate3 connection;
    public final ActionCallbackWrapper[] providers;

    public KeyboardInteractiveAuth(ErrorCodes transport, AuthenticationProtocol auth, Predicate3 connection, ActionCallbackWrapper[] providers) {
        this.transport = transport;
        this.auth = auth;
        this.connection = connection;
        this.providers = providers;
    }

    /** SSH_MSG_USERAUTH_INFO_REQUEST: no name or instruction, one prompt without echo. */
    public void start() {
        BufferWriter request = new BufferWriter();
        request.write(60);
        request.writeString("");
        request.writeString("");
        request.writeString("");
        request.writeInt(1);
        request.writeString("Password: ");
        request.write(0);
        transport.send(new MessageEncoder(request.toByteArray(), (byte) 4), true);
    }

    @Override
    public java.lang.String getMethod() {
        return "keyboard-interactive";
    }

    @Override
    public boolean authPublicKey(java.lang.String algorithm, byte[] publicKey) {
        return false;
    }

    @Override
    public void setAllowedMethods(LinkedHashSet methods) {
    }

    @Override
    public boolean acceptsKey(byte[] key) {
        return false;
    }
}
