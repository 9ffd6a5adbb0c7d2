package libs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/** The values DER-encoded one after another in a sequence's content bytes, decoded as they are read. */
public final class LazyElementEnumeration implements Enumeration {
    public final Asn1Reader reader;
    public Object next;

    public LazyElementEnumeration(byte[] contents) {
        this.reader = new Asn1Reader(new ByteArrayInputStream(contents), null);
        this.next = readNext();
    }

    private Object readNext() {
        try {
            return this.reader.readObject();
        } catch (IOException e) {
            throw new IllegalStateException("malformed DER construction: " + e, e);
        }
    }

    @Override
    public boolean hasMoreElements() {
        return this.next != null;
    }

    @Override
    public Object nextElement() {
        if (this.next == null) {
            throw new NoSuchElementException();
        }
        Object element = this.next;
        this.next = readNext();
        return element;
    }
}
