/*
 * Holds an algorithm identifier and a key wrapped in a Validity, either parsed from a two-element
 * sequence or built from parts. toPrimitive writes them back as a group in that same order,
 * algorithm first, so parsing and encoding agree.
 */
package libs;

import java.util.Enumeration;

public final class PairSequence extends Asn1Object {

    public final AlgorithmId2 algorithm;

    public final Validity encodedKey;

    public PairSequence(Param sequence) {
        // Any sequence without exactly two elements is rejected; the first element is read as the
        // algorithm and the second as the key.
        if (sequence.size() != 2) {
            DispatchFunction.throwIllegalArgument(sequence.size(), "Bad sequence size: ");
            throw null;
        }

        Enumeration<?> e = sequence.getObjects();

        this.algorithm = AlgorithmId2.read(e.nextElement());
        this.encodedKey = Validity.getInstance(e.nextElement());
    }

    /**
     * An existing PairSequence is returned as is, null gives null, and anything else is parsed
     * through Param.getInstance.
     */
    public static PairSequence getInstance(Object obj) {
        if (obj instanceof PairSequence) {
            return (PairSequence) obj;
        } else if (obj != null) {
            return new PairSequence(Param.getInstance(obj));
        }

        return null;
    }


    public final AlgorithmId2 getAlgorithm() {
        return algorithm;
    }

    /**
     * Decodes the wrapped key bytes into a Theme; decoding may throw IOException.
     */
    public final Theme getPublicKeyObject() throws java.io.IOException {
        return Theme.decode(encodedKey.getBytes());
    }

    /**
     * Wraps the encoding of auth as the key; building the Validity can throw IOException.
     */
    public PairSequence(AlgorithmId2 algorithmId, Asn1Object auth) throws java.io.IOException {
        this.encodedKey = new Validity(auth);
        this.algorithm = algorithmId;
    }

    public PairSequence(AlgorithmId2 algorithmId, byte[] firstLevel) {
        this.encodedKey = new Validity(firstLevel);
        this.algorithm = algorithmId;
    }

    @Override
    public final Theme toPrimitive() {
        Init vector = new Init((byte) 0);
        vector.addCore(this.algorithm);
        vector.addCore(this.encodedKey);
        return new GroupNode(vector);
    }
}
