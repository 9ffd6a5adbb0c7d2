/*
 * Holds a byte string that can be written in pieces. writeTo emits two opening bytes, then the
 * encoding of each piece from getObjects, then two zero bytes, and getTypeCode adds up the same
 * pieces plus those four bytes. The pieces come from the OctetString array passed to the array
 * constructor, whose bytes are also joined into data. When no array was given, getObjects slices
 * data into chunks of up to 1000 bytes on each call.
 */
package libs;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ChunkedOctetString extends OctetString {
    /**
     * Null when built from a byte array; in that case getObjects slices data instead of walking
     * these parts.
     */
    public OctetString[] parts;

    @Override
    public final void writeTo(Wrapper3 wrapper3) {
        wrapper3.writeByte(36);
        wrapper3.writeByte(128);
        Enumeration enumeration = getObjects();
        while (enumeration.hasMoreElements()) {
            wrapper3.writeObject((Asn1Encodable) enumeration.nextElement());
        }
        wrapper3.writeByte(0);
        wrapper3.writeByte(0);
    }

    @Override
    public final int getTypeCode() {
        Enumeration enumeration = this.getObjects();
        int length = 0;
        while (enumeration.hasMoreElements()) {
            Asn1Encodable cr = (Asn1Encodable) enumeration.nextElement();
            try {
                // An IOException from toPrimitive is rethrown unchecked because this override
                // cannot declare it.
                length += cr.toPrimitive().getTypeCode();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        // The extra 2 + 2 matches the two opening bytes and the two trailing zero bytes that
        // writeTo writes around the pieces.
        return length + 2 + 2;
    }

    @Override
    public final boolean isTerminal() {
        return true;
    }

    @Override
    public final byte[] getOctets() {
        return this.data;
    }

    public final Enumeration getObjects() {
        if (this.parts == null) {
            // Chunks are rebuilt on every call and parts stays null. An empty data array yields an
            // empty enumeration.
            Vector vector = new Vector();

            // split the octets into chunks of at most 1000 bytes
            for (int i = 0; i < this.data.length; i += 1000) {
                byte[] newOctets;
                // Only the final chunk can be shorter: for 2500 bytes, i takes the values 0, 1000
                // and 2000, giving chunks of 1000, 1000 and 500 bytes.
                if (i + 1000 > this.data.length) {
                    newOctets = new byte[this.data.length - i];
                } else {
                    newOctets = new byte[1000];
                }

                System.arraycopy(this.data, i, newOctets, 0, newOctets.length);
                vector.addElement(new ByteArrayPart(newOctets));
            }

            return vector.elements();
        } else {
            return new PartsEnumeration(this);
        }
    }

    public ChunkedOctetString(byte[] octets1) {
        super(octets1);
    }

    public ChunkedOctetString(OctetString[] parts) throws IOException {
        // data becomes the concatenation of the parts' bytes, so getOctets returns the joined
        // content while getObjects still enumerates the original parts.
        super(toOctets(parts));
        this.parts = parts;
    }

    private static byte[] toOctets(OctetString[] parts) throws IOException {
        GrowableByteStream growableByteStream = new GrowableByteStream();

        for (int i = 0; i != parts.length; i++) {
            try {
                // Each element must be a ByteArrayPart. Any other OctetString type is reported
                // through ErrorThrower with its class name.
                ByteArrayPart octetString = (ByteArrayPart) parts[i];
                growableByteStream.write(octetString.data);
            } catch (ClassCastException e) {
                ErrorThrower.throwIllegalArgumentMessage(parts[i].getClass().getName() + " found in input should only contain DEROctetString");
                throw null;
            } catch (IOException e) {
                throw new IllegalArgumentException("exception converting octets " + e.toString());
            }
        }

        return growableByteStream.toByteArray();
    }
}
