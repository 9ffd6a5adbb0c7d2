package libs;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ASN.1 SEQUENCE: an ordered list of values. Subclasses write the encoding (definite or
 * indefinite length); two sequences are equal when their elements are, in order.
 */
public abstract class Param extends Theme {
    public final Vector entries = new Vector();

    public Param() {
    }

    /** A sequence of one value. */
    public Param(Theme value) {
        this.entries.addElement(value);
    }

    /** A sequence of the values collected in init. */
    public Param(Init init) {
        Vector values = (Vector) init.target;
        for (int i = 0; i < values.size(); i++) {
            this.entries.addElement(init.getCore(i));
        }
    }

    public Param(Asn1Encodable[] values) {
        for (Asn1Encodable value : values) {
            this.entries.addElement(value);
        }
    }

    /**
     * The value as a sequence: a sequence as it is, an encodable whose value is a sequence, or the
     * DER encoding of one. Null gives null; anything else is an IllegalArgumentException.
     */
    public static Param getInstance(Object obj) {
        if (obj == null || obj instanceof Param) {
            return (Param) obj;
        }
        if (obj instanceof Asn1Encodable) {
            Theme value = ((Asn1Encodable) obj).toPrimitive();
            if (value instanceof Param) {
                return (Param) value;
            }
        } else if (obj instanceof byte[]) {
            try {
                return fromDer((byte[]) obj);
            } catch (IOException e) {
                throw new IllegalArgumentException("failed to construct sequence from byte[]: " + e.getMessage());
            }
        }
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static Param from(Object obj) {
        return getInstance(obj);
    }

    public static Param fromObject(Object obj) {
        return getInstance(obj);
    }

    public static Param asParam(Object obj) {
        return getInstance(obj);
    }

    public static Param fromTheme(Theme value) {
        return getInstance(value);
    }

    /** Decodes one DER value, which must be a sequence. */
    public static Param fromDer(byte[] data) throws IOException {
        Theme value = Theme.decode(data);
        if (!(value instanceof Param)) {
            throw new IOException("not a sequence: " + (value == null ? null : value.getClass().getName()));
        }
        return (Param) value;
    }

    public int size() {
        return this.entries.size();
    }

    public Asn1Encodable getObjectAt(int index) {
        return (Asn1Encodable) this.entries.elementAt(index);
    }

    public Asn1Encodable elementAt(int index) {
        return getObjectAt(index);
    }

    public Asn1Encodable get(int index) {
        return getObjectAt(index);
    }

    public Asn1Encodable getAt(int index) {
        return getObjectAt(index);
    }

    public Asn1Encodable getElement(int index) {
        return getObjectAt(index);
    }

    public Enumeration getObjects() {
        return this.entries.elements();
    }

    public Enumeration elements() {
        return this.entries.elements();
    }

    private static Theme primitive(Object element) {
        return element instanceof Theme ? (Theme) element : ((Asn1Encodable) element).toPrimitive();
    }

    /** The definite-length encoding's size: tag, length field and the elements' encodings. */
    public int length() throws IOException {
        int contents = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            contents += primitive(this.entries.elementAt(i)).getTypeCode();
        }
        return 1 + ByteSizeUtils.sizeOfLengthPrefix(contents) + contents;
    }

    @Override
    public int getTypeCode() throws IOException {
        return length();
    }

    @Override
    public boolean isTerminal() {
        return true;
    }

    @Override
    public boolean isCompatible(Theme other) {
        if (!(other instanceof Param) || ((Param) other).size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            Theme a = primitive(this.entries.elementAt(i));
            Theme b = primitive(((Param) other).entries.elementAt(i));
            if (a != b && !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = size();
        for (int i = 0; i < size(); i++) {
            hash = hash * 257 ^ primitive(this.entries.elementAt(i)).hashCode();
        }
        return hash;
    }
}
