package libs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.common.Factory;
import net.schmizz.sshj.signature.Signature;

/**
 * The server's "ssh-userauth" service (RFC 4252). A request names a method; the method's
 * registry's providers check it. A password (typed, or the answer to the keyboard-interactive
 * prompt) that a password provider accepts completes the login (USERAUTH_SUCCESS then starts the connection service). A public key is answered with
 * SSH_MSG_USERAUTH_PK_OK when authorized; a signed key request logs in when its signature verifies
 * with the key and a public-key provider authorizes the key.
 */
public final class AuthenticationProtocol implements ErrorCodes.Service {
    public final ErrorCodes transport;
    public final AuthMethodRegistry registry;
    public final Date startedAt = new Date();
    public final ArrayList<java.lang.String> completedMethods = new ArrayList<>();
    public final java.lang.String[] requiredMethods;
    public java.lang.String username;
    public java.lang.String method;
    public byte[] offeredKey;
    public java.lang.String offeredAlgorithm;

    public AuthenticationProtocol(ErrorCodes transport, AuthMethodRegistry registry) {
        this.transport = transport;
        this.registry = registry;
        this.requiredMethods = (java.lang.String[]) registry.methodNames.toArray(new java.lang.String[0]);
    }

    public static java.lang.String join(java.lang.String[] names) {
        return java.lang.String.join(",", names);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean processMessage(byte[] message) throws IOException {
        if (message[0] == 61 && method != null && method.equals("keyboard-interactive")) {
            // SSH_MSG_USERAUTH_INFO_RESPONSE: the one answer is the password.
            Config reader = new Config(message);
            reader.skip(1L);
            java.lang.String password = reader.readUInt32() == 1 ? reader.readString(Config.DEFAULT_CHARSET) : null;
            if (password != null && checkPassword(password)) {
                return true;
            }
            sendFailure();
            return true;
        }
        // SSH_MSG_USERAUTH_REQUEST
        if (message[0] != 50) {
            return false;
        }
        Config reader = new Config(message);
        reader.skip(1L);
        username = reader.readString(Config.DEFAULT_CHARSET);
        reader.readString(Config.DEFAULT_CHARSET);
        method = reader.readString(Config.DEFAULT_CHARSET);
        if (method.equals("password") && registry.methodNames.contains(method)) {
            reader.read();
            if (checkPassword(reader.readString(Config.DEFAULT_CHARSET))) {
                return true;
            }
        } else if (method.equals("keyboard-interactive") && registry.methodNames.contains(method)) {
            try {
                ((KeyboardInteractiveAuth) registry.createProvider(method, transport, this, transport.connectionInfo)).start();
                return true;
            } catch (ValidationException2 e) {
                // falls through to the failure below
            }
        } else if (method.equals("publickey") && registry.methodNames.contains(method)) {
            boolean signed = reader.read() != 0;
            offeredAlgorithm = reader.readString(Config.DEFAULT_CHARSET);
            offeredKey = reader.readBytes();
            try {
                AuthListener listener = registry.createProvider(method, transport, this, transport.connectionInfo);
                if (!signed) {
                    listener.setAllowedMethods(new LinkedHashSet<>(registry.methodNames));
                    listener.authPublicKey(offeredAlgorithm, offeredKey);
                    return true;
                }
                // RFC 4252 7: the signature covers the session id and the request up to the key.
                BufferWriter signedData = new BufferWriter();
                signedData.writeBytes(transport.sessionId);
                signedData.write(message, 0, message.length - reader.available());
                Signature verifier = Factory.Named.Util.create(new DefaultConfig().getKeyAlgorithms(), offeredAlgorithm).newSignature();
                verifier.initVerify(new Buffer.PlainBuffer(offeredKey).readPublicKey());
                verifier.update(signedData.toByteArray());
                if (verifier.verify(reader.readBytes()) && ((DocumentHandler) listener).lookupAuthorizedKey(offeredAlgorithm, offeredKey, transport.connectionInfo) != null) {
                    completedMethods.add(method);
                    transport.send(new MessageEncoder(this, (byte) 0), true);
                    return true;
                }
            } catch (ValidationException2 | Buffer.BufferException | RuntimeException e) {
                // falls through to the failure below
            }
        }
        sendFailure();
        return true;
    }

    /** A password a provider accepts completes the login: USERAUTH_SUCCESS, then the connection service. */
    public boolean checkPassword(java.lang.String password) {
        for (java.lang.Object provider : registry.passwordProviders) {
            if (((BaseOption) provider).verifyPassword(username, password)) {
                completedMethods.add(method);
                transport.send(new MessageEncoder(this, (byte) 0), true);
                return true;
            }
        }
        return false;
    }

    /** The result of an AuthTask's key check: PK_OK for an authorized key, else a failure. */
    public void onKeyChecked(boolean authorized) {
        if (!authorized) {
            sendFailure();
            return;
        }
        BufferWriter reply = new BufferWriter();
        reply.write(60);
        reply.writeString(offeredAlgorithm);
        reply.writeBytes(offeredKey);
        transport.send(new MessageEncoder(reply.toByteArray(), (byte) 4), true);
    }

    /** SSH_MSG_USERAUTH_FAILURE with the methods that may continue. */
    public void sendFailure() {
        transport.send(new AuthMethodsPacket(this, requiredMethods, false, requiredMethods), true);
    }
}
