package libs;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class PingRequest implements BufferSink {

    public final PongWaiter transport;
    public final byte[] requestName;
    public final boolean wantReply;

    public PingRequest(PongWaiter pongWaiter) {
        try {
            this.transport = pongWaiter;
            this.requestName = "pong@sshtools.com".getBytes("UTF-8");
            this.wantReply = true;
        } catch (UnsupportedEncodingException unused) {
            ErrorThrower.throwIllegalState("System does not support UTF-8");
            // throwIllegalState always throws. throw null keeps Java's definite-assignment rule for
            // the final fields satisfied.
            throw null;
        }
    }

    @Override
    public final void onValue(Long l) {
        if (LimbOps.isEnabled(5)) {
            LimbOps.log("Sent SSH_MSG_GLOBAL_REQUEST request=pong@sshtools.com wantReply=" + this.wantReply);
        }
    }

    @Override
    public final void onBuffer(ByteBuffer byteBuffer) {
        // 80 is SSH_MSG_GLOBAL_REQUEST. The name follows as an SSH string: a four-byte length, in
        // the buffer's byte order, followed by the bytes.
        byteBuffer.put((byte) 80);
        byte[] bArr = this.requestName;
        byteBuffer.putInt(bArr.length);
        byteBuffer.put(bArr);
        byteBuffer.put((byte) (this.wantReply ? 1 : 0));
        // extraData is read each time the message is written, so changes made to the PongWaiter
        // after construction are included. The buffer must have room for it.
        byte[] bArr2 = this.transport.extraData;
        if (bArr2 != null) {
            byteBuffer.put(bArr2);
        }
    }
}
