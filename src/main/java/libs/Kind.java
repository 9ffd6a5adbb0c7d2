/*
 * A Sign holding raw content bytes that can be iterated as child elements.
 */
package libs;

import java.util.Collections;
import java.util.Iterator;

public abstract class Kind extends Sign implements Iterable {
    public final byte[] data;

    public Kind(Size size, byte[] data) {
        super(size);
        this.data = data;
    }

    @Override
    public final Iterator iterator() {
        // Constructed content is decoded as a sequence and its elements returned; primitive
        // content yields just this object.
        if (this.type.form == Asn1Form.CONSTRUCTED) {
            Level sequence = Size.SEQUENCE;
            TypedHelper s = new TypedHelper((byte) 6, false);
            sequence.getClass();
            return ((Attr) new Google(s, (byte) 7).decode(sequence, this.data)).iterator();
        } else {
            return Collections.singletonList(this).iterator();
        }
    }
}
