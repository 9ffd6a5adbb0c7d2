/*
 * Writes an SSH user-auth failure message into a buffer through onBuffer. The message is code 51,
 * then the joined method list as a length-prefixed string, then a one-byte partial-success flag.
 * onValue logs what was sent when level 5 logging is enabled.
 */
package libs;

import java.nio.ByteBuffer;

public final class AuthMethodsPacket implements BufferSink {
    public final AuthenticationProtocol transport;
    public final java.lang.String[] methods;
    public final boolean partialSuccess;
    public final java.lang.String[] requiredMethods;

    public AuthMethodsPacket(AuthenticationProtocol transport2, java.lang.String[] strArr, boolean z, java.lang.String[] strArr2) {
        this.transport = transport2;
        this.methods = strArr;
        this.partialSuccess = z;
        this.requiredMethods = strArr2;
    }

    @Override
    public final void onBuffer(ByteBuffer byteBuffer) {
        // 51 is SSH_MSG_USERAUTH_FAILURE, the message named in onValue's log line.
        byteBuffer.put((byte) 51);
        java.lang.String k = AuthenticationProtocol.join(this.methods);
        // The length prefix is a 4-byte int written ahead of the string bytes.
        byteBuffer.putInt(k.length());
        byteBuffer.put(k.getBytes());
        // The flag is a single byte: 1 for true, 0 for false.
        byteBuffer.put(this.partialSuccess ? (byte) 1 : 0);
    }

    @Override
    public final void onValue(Long l) {
        if (LimbOps.isLoggable(5)) {
            AuthenticationProtocol transport2 = this.transport;
            LimbOps.log("Sent SSH_MSG_USERAUTH_FAILURE method=" + transport2.method + " availableMethods=" + AuthenticationProtocol.join(this.requiredMethods) + " partial=" + this.partialSuccess + " required=" + AuthenticationProtocol.join(transport2.requiredMethods));
        }
    }
}
