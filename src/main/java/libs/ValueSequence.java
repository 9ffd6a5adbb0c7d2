/*
 * ASN.1-style sequence holding one Asn1Holder per element of a Param, with a Bytes converter used
 * for comparison and for its text form. Equality first compares primitive forms, then converts the
 * other object and defers to Bytes.compare. The hash is computed once and cached.
 */
package libs;

import java.lang.Object;
import java.lang.String;
import java.lang.System;
import java.util.Enumeration;

public final class ValueSequence extends Asn1Object
    implements ChoiceObject
{
    public final Bytes converter;
    public final Asn1Holder entries[];
    public int cachedHash;
    public boolean hashComputed;

    public static final DefaultBytes defaultFormat = DefaultBytes.INSTANCE;

    public static ValueSequence getInstance(Object obj)
    {
        if (obj instanceof ValueSequence)
            return (ValueSequence)obj;
        // Any other non-null object is converted through Param.getInstance, and null gives null.
        if (obj != null)
            return new ValueSequence(Param.getInstance(obj));
        else
            return null;
    }

    public ValueSequence(Bytes bytes, Param param)
    {
        converter = bytes;
        entries = new Asn1Holder[param.size()];
        int s = 0;
        for (Enumeration enumeration = param.getObjects(); enumeration.hasMoreElements(); s++)
        {
            Object obj = enumeration.nextElement();
            // Holders are kept as they are, other non-null elements are wrapped through
            // SetElement, and null elements stay null.
            entries[s] = obj instanceof Asn1Holder ? (Asn1Holder)obj : obj != null ? new Asn1Holder(SetElement.getInstance(obj)) : null;
        }
    }

    public ValueSequence(Param param)
    {
        this(defaultFormat, param);
    }

    public ValueSequence(Bytes bytes, ValueSequence asn1sequence)
    {
        // Shares the other sequence's entry array rather than copying it, and pairs it with a
        // different converter.
        entries = asn1sequence.entries;
        converter = bytes;
    }

    @Override
    public Theme toPrimitive()
    {
        return new GroupNode(entries);
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        // Only ValueSequence and Param instances can be equal. When the primitive forms differ,
        // the other object is rebuilt as a sequence and Bytes.compare decides, and any exception
        // means not equal.
        if (!(obj instanceof ValueSequence) && !(obj instanceof Param)) {
            return false;
        } else {
            Theme o = ((Asn1Encodable) obj).toPrimitive();
            if (toPrimitive().equals(o))
                return true;
            try {
                Bytes a = converter;
                ValueSequence other = new ValueSequence(Param.getInstance(((Asn1Encodable) obj).toPrimitive()));
                a.getClass();
                return Bytes.compare(this, other);
            } catch (final Exception ex) {
                return false;
            }
        }
    }

    public int hashCode()
    {
        if (hashComputed)
            return cachedHash;
        hashComputed = true;
        converter.getClass();
        Asn1Holder holders[] = entries;
        Asn1Holder copy[] = new Asn1Holder[holders.length];
        System.arraycopy(holders, 0, copy, 0, holders.length);
        int i = 0;
        // XOR of each pair's id hash and canonical value hash makes the result independent of
        // entry order, and two identical pairs cancel each other out.
        for (int k = 0; k != copy.length; k++)
            if (copy[k].hasMultiple())
            {
                AppThemeProvider pairs[] = copy[k].getAll();
                for (int m = 0; m != pairs.length; m++)
                    i = i ^ pairs[m].app.id.hashCode() ^ Bytes.canonicalize(Bytes.valueToString(pairs[m].core)).hashCode();

            } else
            {
                i = i ^ copy[k].getFirst().app.id.hashCode() ^ Bytes.canonicalize(Bytes.valueToString(copy[k].getFirst().core)).hashCode();
            }

        // Stored so that later calls return at the hashComputed check.
        cachedHash = i;
        return i;
    }

    public String toString() {
        return converter.format(this);
    }

}
