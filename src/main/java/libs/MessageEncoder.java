/*
 * Writes the body of one outgoing protocol message into a ByteBuffer and, in onValue, logs that
 * message and runs its follow-up. Both methods switch on the same kind, so each payload class gets
 * its matching encoding and follow-up. Key-exchange kinds write a leading message byte, then
 * length-prefixed fields, then a signature blob assembled in a scratch BufferWriter. If building
 * that body throws, the exchange's transport is disconnected with code 3 instead of the exception
 * propagating. Only kind 0 changes state in onValue: it fires two events and replaces the
 * transport's active service with a new SshConnection.
 */
package libs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * kind decides both the payload's class and the message. The payload must be: 0
 * AuthenticationProtocol, 1 String, 2 EcdhKeyExchange, 3 DhGroupExchange, 4 byte[], 5
 * RsaSha1KeyExchange, otherwise Rsa2048Sha256. A mismatch throws ClassCastException.
 */
public final class MessageEncoder implements BufferSink {
    public final byte kind;
    public final java.lang.Object payload;

    public MessageEncoder(java.lang.Object obj, byte kind) {
        this.kind = kind;
        this.payload = obj;
    }

    /**
     * Each kind writes its message byte first and then its fields in order. Kinds 0 and 1 write
     * that byte alone, and kind 4 copies the byte[] payload with no byte or prefix of its own.
     */
    @Override
    public final void onBuffer(ByteBuffer buf) {
        java.lang.Object payload = this.payload;
        switch (kind) {
            case 0:
                buf.put((byte) 52);
                break;
            case 1:
                buf.put((byte) 82);
                break;
            case 2: {
                EcdhKeyExchange exchange = (EcdhKeyExchange) payload;
                // Scratch buffer for the signature blob, holding the algorithm name and then the
                // signature, so the blob's total length can be put in buf before it.
                BufferWriter sshBuffer = new BufferWriter();
                try {
                    buf.put((byte) 31);
                    // Each field is a 4-byte length followed by its bytes, so a 3-byte host key
                    // blob takes 7 bytes of buf.
                    buf.putInt(exchange.hostKeyBlob.length);
                    buf.put(exchange.hostKeyBlob);
                    byte[] q_bytes = exchange.serverPublicKey;
                    buf.putInt(q_bytes.length);
                    buf.put(q_bytes);

                    sshBuffer.writeString(exchange.signer.getAlgorithm());
                    sshBuffer.writeBytes(exchange.signature);

                    byte[] k_s = sshBuffer.toByteArray();
                    buf.putInt(k_s.length);
                    buf.put(k_s);
                } catch (Exception e) {
                    // Any exception while building the body, such as a failure from the signer,
                    // disconnects the transport with code 3 and is not rethrown.
                    exchange.transport.disconnect(3, "Could not read host key");
                } finally {
                    try {
                        // Closing in finally releases the scratch buffer on both success and
                        // failure; an IOException from close is ignored.
                        sshBuffer.close();
                    } catch (IOException ignore) {
                    }
                }
                break;
            }
            case 3: {
                DhGroupExchange exchange = (DhGroupExchange) payload;
                BufferWriter sshBuffer = new BufferWriter();
                try {
                    buf.put((byte)31);
                    buf.putInt(exchange.hostKeyBlob.length);
                    buf.put(exchange.hostKeyBlob);
                    // BigInteger.toByteArray gives the minimal two's-complement form, so a
                    // positive value whose top bit is set gets an extra leading zero byte, which
                    // the length prefix counts.
                    byte[] f_bytes = exchange.serverExchangeValue.toByteArray();
                    buf.putInt(f_bytes.length);
                    buf.put(f_bytes);
                    sshBuffer.writeString(exchange.signer.getAlgorithm());
                    sshBuffer.writeBytes(exchange.signature);

                    byte[] k_s = sshBuffer.toByteArray();
                    buf.putInt(k_s.length);
                    buf.put(k_s);
                } catch (Exception e) {
                    exchange.transport.disconnect(3, "Could not read host key");
                } finally {
                    try {
                        sshBuffer.close();
                    } catch (IOException ignore) {
                    }
                }
                break;
            }
            case 4:
                buf.put((byte[]) payload);
                break;
            case 5: {
                KeyExchange exchange = (RsaSha1KeyExchange) payload;
                BufferWriter sshBuffer = new BufferWriter();
                try {
                    // Kind 5 and the default kind share this body: byte 32 and the length-prefixed
                    // signature blob, with no host key or exchange value.
                    buf.put((byte) 32);
                    sshBuffer.writeString(exchange.signer.getAlgorithm());
                    sshBuffer.writeBytes(exchange.signature);

                    byte[] k_s = sshBuffer.toByteArray();
                    buf.putInt(k_s.length);
                    buf.put(k_s);
                } catch (Exception e) {
                    exchange.transport.disconnect(3, "Could not read host key");
                } finally {
                    try {
                        sshBuffer.close();
                    } catch (IOException ignore) {
                    }
                }
                break;
            }
            default: {
                KeyExchange exchange = (Rsa2048Sha256) payload;
                BufferWriter sshBuffer = new BufferWriter();
                try {
                    buf.put((byte) 32);
                    sshBuffer.writeString(exchange.signer.getAlgorithm());
                    sshBuffer.writeBytes(exchange.signature);

                    byte[] k_s = sshBuffer.toByteArray();
                    buf.putInt(k_s.length);
                    buf.put(k_s);
                } catch (Exception e) {
                    exchange.transport.disconnect(3, "Could not read host key");
                } finally {
                    try {
                        sshBuffer.close();
                    } catch (IOException ignore) {
                    }
                }
                break;
            }
        }
    }

    /**
     * Every kind logs the message it names when level 5 is enabled; only kind 0 does any further
     * work.
     */
    @Override
    public final void onValue(Long msgSize) {
        java.lang.Object payload = this.payload;
        switch(kind) {
            case 0: {
                AuthenticationProtocol auth = (AuthenticationProtocol) payload;
                // The level check keeps the joins and string concatenation from running when this
                // logging is off.
                if(LimbOps.isEnabled(5)) {
                    LimbOps.i("Sent SSH_MSG_USERAUTH_SUCCESS method="
                        +auth.method+" completed="
                        + AuthenticationProtocol.join((java.lang.String[]) auth.completedMethods.toArray(new java.lang.String[0]))
                        +" required="
                        + AuthenticationProtocol.join(auth.requiredMethods));
                }

                EventService edm = EventService.getInstance();
                // The first event records who authenticated, by which method, and when the
                // operation started and finished.
                Event e = new Event(this, -16777200, true);
                e.extras.put("CONNECTION", auth.transport.connectionInfo);
                e.extras.put("USERNAME", auth.username);
                e.extras.put("AUTHENTICATION_METHOD", auth.method);
                e.extras.put("OP_STARTED", auth.startedAt);
                e.extras.put("OP_FINISHED", new Date());
                edm.fire(e);

                edm = EventService.getInstance();
                // The second event lists every completed method for the same connection.
                e = new Event(this, -16777198, true);
                e.extras.put("CONNECTION", auth.transport.connectionInfo);
                e.extras.put("AUTHENTICATION_METHODS", auth.completedMethods);
                edm.fire(e);


                ErrorCodes conn = auth.transport;
                SshConnection cli = new SshConnection(auth.transport, auth.username);

                // The current service is stopped before the new SshConnection is installed and
                // started, so the old one is shut down before the new one begins.
                conn.activeService.stop();
                conn.activeService = cli;

                cli.start();
                break;
            }
            case 1:
                if(LimbOps.isEnabled(5)) {
                    LimbOps.i("Sent SSH_MSG_GLOBAL_REQUEST_FAILURE request=".concat((java.lang.String) payload));
                }
                break;
            case 2:
                if(LimbOps.isEnabled(5)) {
                    LimbOps.i("Sent SSH_MSG_KEX_ECDH_REPLY");
                }
                break;
            case 3:
                if(LimbOps.isEnabled(5)) {
                    LimbOps.i("Sent SSH_MSG_KEXDH_REPLY");
                }
                break;
            case 4:
                if(LimbOps.isEnabled(5)) {
                    LimbOps.i("Sent SSH_MSG_USERAUTH_INFO_REQUEST");
                }
                break;
            case 5:
                if(LimbOps.isEnabled(5)) {
                    LimbOps.i("Sent SSH_MSG_KEXRSA_DONE");
                }
                break;
            // Any kind above 5 falls through to this branch and logs the same text as kind 5.
            default:
                if(LimbOps.isEnabled(5)) {
                    LimbOps.i("Sent SSH_MSG_KEXRSA_DONE");
                }
                break;
        }
    }
}
