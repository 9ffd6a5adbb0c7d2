package libs;

import java.util.Enumeration;

/**
 * A set written with indefinite-length encoding.
 */
public final class ChildListNode extends ListNode {

    public ChildListNode(Asn1Value theValue) {
        super(theValue, false);
    }

    public ChildListNode(Asn1List aListOfElements) {
        super(aListOfElements);
    }

    public ChildListNode(Asn1Element[] elements) {
        super(elements);
    }

    @Override
    public final void writeTo(final Asn1Writer theWriter) {
        // constructed SET tag, then indefinite length
        theWriter.write(49);
        // 128 (0x80) selects the indefinite length form, so no content length has to be known
        // before the children are written.
        theWriter.write(128);
        final Enumeration aChildEnum = cores.elements();
        while (aChildEnum.hasMoreElements())
            theWriter.writeObject((Asn1Element) aChildEnum.nextElement());
        // end-of-contents marker
        theWriter.write(0x00);
        theWriter.write(0x00);
    }

    @Override
    public final int getSize() {

        // Must equal the bytes writeTo emits. For example, children of 3 and 5 bytes give 3 + 5 +
        // 4 = 12.
        int aSumSize = 0;
        final Enumeration aChildEnum = cores.elements();
        while (aChildEnum.hasMoreElements())
            aSumSize += ((Asn1Element) aChildEnum.nextElement()).toPrimitive().getSize();

        // tag, length and the two end-of-contents bytes
        aSumSize += 4;
        return aSumSize;
    }

}
