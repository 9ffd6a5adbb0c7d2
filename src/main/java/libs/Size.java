package libs;

import java.util.EnumSet;

/**
 * An ASN.1 tag: its class, number and encoding form, and the forms a value with this tag may
 * take. Each tag makes the reader and the writer for its values.
 */
public abstract class Size {
    /** UNIVERSAL 2, primitive. */
    public static final Level INTEGER = new Level((byte) 1);
    /** UNIVERSAL 16, constructed. */
    public static final Level SEQUENCE = new Level((byte) 8);

    public final Width tagClass;
    public final int tag;
    public final Exec form;
    public final EnumSet supported;

    public Size(Width tagClass, int tag, Exec form, EnumSet supported) {
        this.tagClass = tagClass;
        this.tag = tag;
        this.form = form;
        this.supported = supported;
    }

    /** A UNIVERSAL tag that allows only the given form. */
    public Size(int tag, Exec form) {
        this(Width.UNIVERSAL, tag, form, EnumSet.of(form));
    }

    /** The reader of values with this tag. */
    public abstract Object createReader(TypedHelper helper);

    /** The writer of values with this tag. */
    public abstract Object createWriter(TypedHelper helper);

    @Override
    public String toString() {
        return "ASN1Tag[" + this.tagClass + "," + this.form + "," + this.tag + "]";
    }
}
