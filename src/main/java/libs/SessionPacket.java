/*
 * Carries a payload behind an EncryptedHeader. getPayload reads exactly the header's length in
 * bytes from the PacketWriter data, and toString shows only the session id, never the contents.
 */
package libs;

import java.lang.String;

public final class SessionPacket extends Request4
{

    public SessionPacket(final byte[] payload)
    {
        super(new EncryptedHeader(), payload);
    }

    public final byte[] getPayload()
    {
        final PacketWriter writer = (PacketWriter) data;
        final int length = ((EncryptedHeader) target).length;
        final byte[] payload = new byte[length];
        writer.readBytes(length, payload);
        return payload;
    }

    public final String toString()
    {
        final StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("Encrypted for session id << ");
        stringbuilder.append(((EncryptedHeader)target).sessionId);
        stringbuilder.append(" >>");
        return stringbuilder.toString();
    }
}
