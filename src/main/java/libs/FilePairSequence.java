package libs;

public final class FilePairSequence extends EncodableObject {

    public final EncodedItem first;
    public final EncodedItem second;

    /**
     * Needs exactly two elements, taken in order as first and second. toPrimitive writes them back
     * in that order.
     */
    public FilePairSequence(EncodedSequence sequence) {
        if (sequence.size() != 2) {
            DispatchFunction.throwIllegalArgument(sequence.size(), "Bad sequence size: ");
            throw null;
        }
        this.first = EncodedItem.fromObject(sequence.elementAt(0));
        this.second = EncodedItem.fromObject(sequence.elementAt(1));
    }

    @Override
    public final EncodedPrimitive toPrimitive() {
        EncodableVector gteVector = new EncodableVector((byte) 0);
        gteVector.add(first);
        gteVector.add(second);
        return new GroupNode(gteVector);
    }
}
