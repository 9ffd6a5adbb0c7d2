/*
 * Runs as a CreditHandler in an inbound packet chain and always forwards something to next. That
 * is either the packet itself or, when a check fails, a ByteArrayPacket carrying only the original
 * header. Packets with messageId -1 and transform packets skip every check. Signed packets from a
 * known session, other than session setup, are verified with that session's key from the
 * SessionTable. Unsigned packets are refused only when their session marks signing as required.
 */
package libs;

import javax.crypto.SecretKey;

/**
 * Verifies the signatures of incoming SMB2 packets and rejects unsigned packets
 * of sessions that require message signing.
 */
public final class SmbSigningHandler extends CreditHandler {

    /**
     * Shared by all instances; it reports unsigned packets that arrive in sessions requiring
     * signing.
     */
    public static final Logger2 LOG = new Logger2((SmbSigningHandler.class.getSimpleName()));

    /**
     * Maps a header session id to its ChannelHandle, or to null for an unknown session.
     */
    public final SessionTable sessions;
    /**
     * Checks a packet's signature against a session signing key.
     */
    public final KeyedTransform signer;

    public SmbSigningHandler(SessionTable sessions, KeyedTransform sign) {
        this.sessions = sessions;
        this.signer = sign;
    }

    @Override
    public final void handleCredit(Smb2Packet packet) throws ProtocolException4 {
        // A messageId of -1 is passed on before any flag or session is examined.
        if (((PacketHeader)packet.getHeader()).messageId == -1) {
            ((PacketReceiver) next).receive(packet);
        } else if (packet.isTransform()) {
            ((PacketReceiver) next).receive(packet);
        } else {
            /*
             * The packet is signed.
             */
            if (ColorMath.hasFlag(((PacketHeader)packet.getHeader()).flags, PacketFlag.SMB2_FLAGS_SIGNED)) {
                /*
                 * Packets without a session and session setup packets are not verified.
                 */
                if ((((PacketHeader)packet.getHeader()).sessionId == 0) || (((PacketHeader)packet.getHeader()).command == Command.SMB2_SESSION_SETUP)) {
                    ((PacketReceiver) next).receive(packet);
                    return;
                }

                final ChannelHandle channelHandle = this.sessions.find(((PacketHeader)packet.getHeader()).sessionId);
                // A signed packet for an unknown session cannot be verified, so it is replaced by
                // a header-only packet.
                if (channelHandle == null) {
                    ((PacketReceiver) next).receive(new ByteArrayPacket(packet.getHeader()));
                    return;
                }

                final SecretKey digest = channelHandle.signingKey((PacketHeader)packet.getHeader(), false);

                // A failed check keeps the header but drops the body, so later handlers still
                // receive the command and ids.
                if (signer.verify(packet, digest)) {
                    ((PacketReceiver) next).receive(packet);
                } else {
                    ((PacketReceiver) next).receive(new ByteArrayPacket(packet.getHeader()));
                }

                return;
            }

            /*
             * The packet is not signed.
             */
            if (ColorMath.hasFlag(((PacketHeader)packet.getHeader()).flags, PacketFlag.SMB2_FLAGS_SIGNED) || packet.isOplockBreak() ||
                packet.isAsyncPending()) {
                // Nothing to do.
            } else {
                // Oplock breaks and async pending replies skip this lookup. For other packets, an
                // unknown session passes through unchanged, because only a known session can
                // require signing.
                final ChannelHandle channelHandle = this.sessions.find(((PacketHeader)packet.getHeader()).sessionId);
                if ((channelHandle != null) && (channelHandle.signingRequired)) {
                    // The session requires signing, so the unsigned packet is discarded.
                    LOG.warn("Illegal request, session requires message signing, but packet {} is not signed.",
                        packet);
                    ((PacketReceiver) next).receive(new ByteArrayPacket(packet.getHeader()));
                    return;
                }
            }

            ((PacketReceiver) next).receive(packet);
        }
    }
}
