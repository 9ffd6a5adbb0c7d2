package libs;

/**
 * The SPNEGO NegTokenInit (RFC 4178) that a client opens SESSION_SETUP with: the GSS-API
 * application tag, the SPNEGO object identifier, then under [0] the offered mechanisms and the
 * first token of the preferred one.
 */
public final class SpnegoInitToken {
    public byte[] mechToken;

    /** A NegTokenInit that offers the one mechanism mechOid and carries no token (the server's hint in its NEGOTIATE answer). */
    public static byte[] encode(String mechOid) {
        byte[] mechTypes = SpnegoToken.tlv(0xA0, SpnegoToken.tlv(0x30, SpnegoToken.tlv(0x06, SpnegoToken.encodeOid(mechOid))));
        byte[] init = SpnegoToken.tlv(0xA0, SpnegoToken.tlv(0x30, mechTypes));
        byte[] spnego = SpnegoToken.tlv(0x06, SpnegoToken.encodeOid(SpnegoOids.SPNEGO_OID.id));
        byte[] body = new byte[spnego.length + init.length];
        System.arraycopy(spnego, 0, body, 0, spnego.length);
        System.arraycopy(init, 0, body, spnego.length, init.length);
        return SpnegoToken.tlv(0x60, body);
    }

    /** Reads a NegTokenInit; throws IllegalArgumentException for any other data. */
    public void decode(byte[] data) {
        byte[] application = SpnegoToken.readTlv(data, new int[]{0}, 0x60);
        int[] pos = {0};
        SpnegoToken.readTlv(application, pos, 0x06);
        byte[] init = SpnegoToken.readTlv(application, pos, 0xA0);
        byte[] sequence = SpnegoToken.readTlv(init, new int[]{0}, 0x30);
        int[] at = {0};
        while (at[0] < sequence.length) {
            int tag = sequence[at[0]] & 0xFF;
            byte[] field = SpnegoToken.readTlv(sequence, at, tag);
            if (tag == 0xA2) {
                this.mechToken = SpnegoToken.readTlv(field, new int[]{0}, 0x04);
            }
        }
    }
}
