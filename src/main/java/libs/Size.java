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
    public final Asn1Form form;
    public final EnumSet supported;

    public Size(Width tagClass, int tag, Asn1Form form, EnumSet supported) {
        this.tagClass = tagClass;
        this.tag = tag;
        this.form = form;
        this.supported = supported;
    }

    /** A UNIVERSAL tag that allows only the given form. */
    public Size(int tag, Asn1Form form) {
        this(Width.UNIVERSAL, tag, form, EnumSet.of(form));
    }

    /** The reader of values with this tag. */
    public abstract Object createReader(TypedHelper helper);

    /** The writer of values with this tag. */
    public abstract Object createWriter(TypedHelper helper);

    /**
     * The tag of this class and number: the known UNIVERSAL tags with their readers and writers,
     * any other one allowing both forms and having neither.
     */
    public static Size of(Width tagClass, int tag) {
        if (tagClass == Width.UNIVERSAL) {
            EnumSet both = EnumSet.of(Asn1Form.PRIMITIVE, Asn1Form.CONSTRUCTED);
            switch (tag) {
                case 1: return new Level((byte) 0);
                case 2: return INTEGER;
                case 3: return new Level(both, (byte) 2);
                case 4: return new Level(both, (byte) 3);
                case 5: return new Level((byte) 4);
                case 6: return new Level((byte) 5);
                case 10: return new Level((byte) 6);
                case 16: return SEQUENCE;
                case 17: return new Level((byte) 7);
            }
        }
        return new Size(tagClass, tag, Asn1Form.PRIMITIVE, EnumSet.of(Asn1Form.PRIMITIVE, Asn1Form.CONSTRUCTED)) {
            @Override
            public Object createReader(TypedHelper helper) {
                throw new IllegalStateException("No reader for " + this);
            }

            @Override
            public Object createWriter(TypedHelper helper) {
                throw new IllegalStateException("No writer for " + this);
            }
        };
    }

    /** This tag in the given form, which it must allow; reading and writing stay this tag's. */
    public Size withForm(Asn1Form newForm) {
        if (newForm == form) {
            return this;
        }
        if (!supported.contains(newForm)) {
            throw new IllegalArgumentException("The " + this + " does not support the " + newForm + " form");
        }
        final Size base = this;
        return new Size(tagClass, tag, newForm, supported) {
            @Override
            public Object createReader(TypedHelper helper) {
                return base.createReader(helper);
            }

            @Override
            public Object createWriter(TypedHelper helper) {
                return base.createWriter(helper);
            }
        };
    }

    @Override
    public String toString() {
        return "ASN1Tag[" + this.tagClass + "," + this.form + "," + this.tag + "]";
    }
}
