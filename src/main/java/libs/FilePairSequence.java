/*
 * Holds a sequence of exactly two FileTag values. The constructor rejects any other size and
 * converts each element with FileTag.fromObject. toPrimitive writes first and then second, in the
 * same order, into a GroupNode.
 */
package libs;

public final class FilePairSequence extends Asn1Object {

    public final FileTag first;
    public final FileTag second;

    public FilePairSequence(Param sequence) {
        if (sequence.size() != 2) {
            DispatchFunction.throwIllegalArgument(sequence.size(), "Bad sequence size: ");
            throw null;
        }
        this.first = FileTag.fromObject(sequence.elementAt(0));
        this.second = FileTag.fromObject(sequence.elementAt(1));
    }

    @Override
    public final Theme toPrimitive() {
        Init gteVector = new Init((byte) 0);
        gteVector.addCore(first);
        gteVector.addCore(second);
        return new GroupNode(gteVector);
    }
}
