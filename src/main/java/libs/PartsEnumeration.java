package libs;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** The parts a chunked OCTET STRING was built from, in order. */
public final class PartsEnumeration implements Enumeration {
    public final ChunkedOctetString owner;
    public int index;

    public PartsEnumeration(ChunkedOctetString owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasMoreElements() {
        return this.index < this.owner.parts.length;
    }

    @Override
    public Object nextElement() {
        if (this.index >= this.owner.parts.length) {
            throw new NoSuchElementException();
        }
        return this.owner.parts[this.index++];
    }
}
