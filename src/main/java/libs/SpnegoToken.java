package libs;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * The SPNEGO NegTokenResp (RFC 4178) that carries NTLM messages in SESSION_SETUP: negotiation
 * state, the chosen mechanism and the mechanism's token, DER-encoded under context tag [1].
 */
public final class SpnegoToken {
    /** The NTLMSSP mechanism. */
    public static final String NTLMSSP_OID = "1.3.6.1.4.1.311.2.2.10";

    public BigInteger negState;
    /** The chosen mechanism's object identifier in dotted form, or null. */
    public String supportedMech;
    public byte[] responseToken;

    /** Reads a NegTokenResp; throws IllegalArgumentException for any other data. */
    public void decode(byte[] data) {
        int[] pos = {0};
        byte[] body = readTlv(data, pos, 0xA1);
        byte[] sequence = readTlv(body, new int[]{0}, 0x30);
        int[] at = {0};
        while (at[0] < sequence.length) {
            int tag = sequence[at[0]] & 0xFF;
            byte[] field = readTlv(sequence, at, tag);
            switch (tag) {
                case 0xA0:
                    this.negState = new BigInteger(readTlv(field, new int[]{0}, 0x0A));
                    break;
                case 0xA1:
                    this.supportedMech = decodeOid(readTlv(field, new int[]{0}, 0x06));
                    break;
                case 0xA2:
                    this.responseToken = readTlv(field, new int[]{0}, 0x04);
                    break;
                default:
                    break;
            }
        }
    }

    /** Writes this token in DER. */
    public void encode(PacketWriter writer) {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        if (this.negState != null) {
            writeTlv(fields, 0xA0, tlv(0x0A, this.negState.toByteArray()));
        }
        if (this.supportedMech != null) {
            writeTlv(fields, 0xA1, tlv(0x06, encodeOid(this.supportedMech)));
        }
        if (this.responseToken != null) {
            writeTlv(fields, 0xA2, tlv(0x04, this.responseToken));
        }
        byte[] token = tlv(0xA1, tlv(0x30, fields.toByteArray()));
        writer.putBytes(token.length, token);
    }

    /** The value of the element with the given tag at pos[0], moving pos[0] past it. */
    static byte[] readTlv(byte[] data, int[] pos, int tag) {
        int p = pos[0];
        if (p + 2 > data.length || (data[p] & 0xFF) != tag) {
            throw new IllegalArgumentException("Expected DER tag " + tag);
        }
        p++;
        int length = data[p++] & 0xFF;
        if (length > 0x80) {
            int count = length - 0x80;
            if (count > 4 || p + count > data.length) {
                throw new IllegalArgumentException("Bad DER length");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = length << 8 | (data[p++] & 0xFF);
            }
        } else if (length == 0x80) {
            throw new IllegalArgumentException("Indefinite DER length");
        }
        if (length < 0 || length > data.length - p) {
            throw new IllegalArgumentException("DER element runs past the data");
        }
        byte[] value = new byte[length];
        System.arraycopy(data, p, value, 0, length);
        pos[0] = p + length;
        return value;
    }

    static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTlv(out, tag, value);
        return out.toByteArray();
    }

    private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        int length = value.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int count = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.write(value, 0, value.length);
    }

    static byte[] encodeOid(String dotted) {
        String[] parts = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long arc = Long.parseLong(parts[i]);
            int groups = (64 - Long.numberOfLeadingZeros(arc | 1) + 6) / 7;
            for (int g = groups - 1; g > 0; g--) {
                out.write((int) (arc >>> (7 * g)) & 0x7F | 0x80);
            }
            out.write((int) arc & 0x7F);
        }
        return out.toByteArray();
    }

    private static String decodeOid(byte[] value) {
        if (value.length == 0) {
            throw new IllegalArgumentException("Empty object identifier");
        }
        StringBuilder sb = new StringBuilder();
        sb.append((value[0] & 0xFF) / 40).append('.').append((value[0] & 0xFF) % 40);
        long arc = 0;
        for (int i = 1; i < value.length; i++) {
            arc = arc << 7 | (value[i] & 0x7F);
            if ((value[i] & 0x80) == 0) {
                sb.append('.').append(arc);
                arc = 0;
            }
        }
        return sb.toString();
    }
}
