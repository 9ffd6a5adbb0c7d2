/*
 * Encodes a set of child elements with an open-ended length: writeTo emits a tag byte and a length
 * byte, then each child in order through the writer, then two zero bytes. getTypeCode returns the
 * byte total of that same output by adding up each child's own getTypeCode and the four fixed
 * bytes.
 */
package libs;

import java.util.Enumeration;

/**
 * A set written with indefinite-length encoding.
 */
public final class ChildListNode extends SetElement {

    public ChildListNode(Asn1Encodable theValue) {
        super(theValue);
    }

    public ChildListNode(Init aListOfElements) {
        super(aListOfElements);
    }

    public ChildListNode(Asn1Encodable[] elements) {
        super(elements);
    }

    @Override
    public final void writeTo(final Wrapper3 theWriter) {
        // constructed SET tag, then indefinite length
        theWriter.writeByte(49);
        theWriter.writeByte(128);
        final Enumeration aChildEnum = items.elements();
        while (aChildEnum.hasMoreElements())
            theWriter.writeObject((Asn1Encodable) aChildEnum.nextElement());
        // end-of-contents marker
        theWriter.writeByte(0x00);
        theWriter.writeByte(0x00);
    }

    @Override
    public final int getTypeCode() throws java.io.IOException {

        int aSumSize = 0;
        final Enumeration aChildEnum = items.elements();
        while (aChildEnum.hasMoreElements())
            aSumSize += ((Asn1Encodable) aChildEnum.nextElement()).toPrimitive().getTypeCode();

        // tag, length and the two end-of-contents bytes
        aSumSize += 4;
        return aSumSize;
    }

}
